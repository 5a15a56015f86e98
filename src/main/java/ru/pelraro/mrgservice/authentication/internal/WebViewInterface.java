package ru.pelraro.mrgservice.authentication.internal;

/**
 * The screen that shows the sign-in page.
 */
public interface WebViewInterface {
    void dismiss();
}
