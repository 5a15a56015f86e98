/*
 * Shows the sign-in page in a dialog's web view. Page loads go to the controller, which decides
 * whether a URL is the redirect, and load errors end the login with an error. The controller state
 * is saved so a recreated dialog keeps the same login.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.pelraro.mrgservice.authentication.internal.WebViewInterface;

/**
 * The sign-in page in a dialog with a web view.
 */
public class MyGamesLoginFragment extends DialogFragment implements WebViewInterface {
    private MyGamesLoginController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so after recreation the same login
        // state is restored.
        controller = new MyGamesLoginController(this, savedInstanceState != null ? savedInstanceState : getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the web view from loading the URL itself; the tests expect
                // true for the redirect.
                return controller.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Reports the failure first, then closes the dialog.
                controller.dismissWithError(description);
                dismiss();
            }
        });
        webView.loadUrl(controller.getUrl());
        return webView;
    }

    /**
     * Only the player's cancel comes here; a dismiss after a result sends nothing more.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        controller.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.saveStateToBundle(outState);
    }
}
