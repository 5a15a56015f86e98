/*
 * Application-wide singleton giving the app's package name from the context that
 * MRGService.service stored, so that call must come first.
 */
package ru.pelraro.mrgservice;

public final class MRGSApplication {
    private static final MRGSApplication INSTANCE = new MRGSApplication();

    public static MRGSApplication getInstance() {
        return INSTANCE;
    }

    public String getApplicationBundleName() {
        return MRGService.getAppContext().getPackageName();
    }
}
