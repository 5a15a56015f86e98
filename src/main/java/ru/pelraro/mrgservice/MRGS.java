package ru.pelraro.mrgservice;

public final class MRGS {
    /**
     * Now, in Unix seconds.
     */
    public static long timeUnix() {
        return System.currentTimeMillis() / 1000;
    }
}
