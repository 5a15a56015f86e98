/*
 * Error codes 1 to 4 for sign-in and requests, with factories that wrap each code in a new
 * MRGSError. The tests compare the codes and, for apiError, the text.
 */
package ru.pelraro.mrgservice.authentication.internal;

import ru.pelraro.mrgservice.MRGSError;

public final class AuthErrors {
    public static final int API_ERROR = 1;
    public static final int CANCELED = 2;
    public static final int TIMEOUT = 3;
    public static final int NO_INTERNET_CONNECTION = 4;

    /**
     * The text is passed through as given, for example the server's own error message.
     */
    public static MRGSError apiError(String text) {
        return new MRGSError(API_ERROR, text);
    }

    public static MRGSError canceled() {
        return new MRGSError(CANCELED, "Login canceled");
    }

    public static MRGSError timeoutError() {
        return new MRGSError(TIMEOUT, "Request timed out");
    }

    public static MRGSError noInternetConnection() {
        return new MRGSError(NO_INTERNET_CONNECTION, "No internet connection");
    }
}
