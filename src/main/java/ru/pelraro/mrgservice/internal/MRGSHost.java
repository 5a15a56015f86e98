package ru.pelraro.mrgservice.internal;

/**
 * The server's address, with its scheme and a closing slash, e.g. "https://mrgs.example/".
 */
public final class MRGSHost {
    private final String host;

    public MRGSHost(String host) {
        this.host = host;
    }

    public String getMRGSHost() {
        return host;
    }

    /**
     * Without the scheme: "https://mrgs.example/" gives "mrgs.example/".
     */
    public String getHost() {
        return host.substring(host.indexOf("://") + 3);
    }
}
