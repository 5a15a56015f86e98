/*
 * Singleton that reports network reachability from the Android connectivity service. It uses the
 * application context stored by MRGService.service, which must have run first.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class MRGSDevice {
    private static final MRGSDevice INSTANCE = new MRGSDevice();

    public static MRGSDevice getInstance() {
        return INSTANCE;
    }

    /**
     * 0 when the device has no connected network, 1 when it has one.
     */
    public int getReachability() {
        final ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        // Both cases give 0: no active network (null info), and a network that is present but not
        // connected.
        return network != null && network.isConnected() ? 1 : 0;
    }
}
