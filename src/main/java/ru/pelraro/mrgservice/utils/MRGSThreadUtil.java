/*
 * Runs each task on its own new thread and returns at once.
 */
package ru.pelraro.mrgservice.utils;

public final class MRGSThreadUtil {
    public static void invokeInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
