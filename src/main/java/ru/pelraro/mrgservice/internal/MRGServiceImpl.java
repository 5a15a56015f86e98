/*
 * The MRGService instance that service() creates, holding the server address it was given.
 */
package ru.pelraro.mrgservice.internal;

import ru.pelraro.mrgservice.MRGService;

public final class MRGServiceImpl extends MRGService {
    private final MRGSHost host;

    public MRGServiceImpl(MRGSHost host) {
        this.host = host;
    }

    public MRGSHost getHost() {
        return host;
    }
}
