/*
 * Mutable holder for a login result. The network is fixed at construction, while the auth info
 * stays null until setAuthInfo is called. The tests read it inside MRGSLoginCallback.onSuccess and
 * expect it to be filled.
 */
package ru.pelraro.mrgservice.authentication.internal;

import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;

public final class Credentials {
    private final MRGSAuthenticationNetwork network;
    private MRGSAuthInfo authInfo;

    public Credentials(MRGSAuthenticationNetwork network) {
        this.network = network;
    }

    public MRGSAuthenticationNetwork getNetwork() {
        return network;
    }

    public MRGSAuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(MRGSAuthInfo authInfo) {
        this.authInfo = authInfo;
    }
}
