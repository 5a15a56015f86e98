package ru.pelraro.mrgservice;

import android.content.Context;

import ru.pelraro.mrgservice.internal.MRGSHost;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;

/**
 * The library's start: a game calls {@link #service} once, before any sign-in or request.
 */
public abstract class MRGService {
    private static MRGService instance;
    private static Context appContext;

    /**
     * @param host the server's address, with its scheme and a closing slash, e.g. "https://mrgs.example/".
     */
    public static void service(Context context, String host) {
        appContext = context.getApplicationContext();
        instance = new MRGServiceImpl(new MRGSHost(host));
    }

    public static MRGService getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
