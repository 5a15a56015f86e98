package ru.pelraro.mrgservice.authentication.internal;

import android.os.Bundle;

/**
 * The sign-in page's logic behind a web view or a browser tab.
 */
public interface WebViewController {
    String getUrl();

    boolean shouldOverrideUrlLoading(String url);

    void dismiss();

    void saveStateToBundle(Bundle outState);
}
