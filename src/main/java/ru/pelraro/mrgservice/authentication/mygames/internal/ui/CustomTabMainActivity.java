/*
 * Runs sign-in in a browser tab: it opens the controller's URL, takes the redirect back as a new
 * intent, and treats a return with no redirect as a cancel. Saving the controller state lets a
 * recreated activity continue the same login without opening another tab.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ru.pelraro.mrgservice.authentication.internal.WebViewInterface;

/**
 * Opens the sign-in page in a Chrome tab and takes the success redirect back.
 */
public class CustomTabMainActivity extends Activity implements WebViewInterface {
    public static final String EXTRA_PARAMS = "EXTRA_PARAMS";
    private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";

    private MyGamesLoginController controller;
    /**
     * True once the browser is in front of this activity, so that coming back without a redirect is a cancel.
     */
    private boolean browserOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity rebuilds the controller from its saved state, a fresh one from the
        // parameters the launcher put under EXTRA_PARAMS.
        controller = new MyGamesLoginController(this, savedInstanceState != null ? savedInstanceState : getIntent().getBundleExtra(EXTRA_PARAMS));
        // A recreated activity has already launched the browser, so its next resume counts as a
        // return.
        browserOpened = savedInstanceState != null;
        if (savedInstanceState == null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(controller.getUrl()));
            final Bundle session = new Bundle();
            // The session key must be present, even with a null binder, for a browser to open the
            // URL as a custom tab rather than a plain page.
            session.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
            intent.putExtras(session);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles the view intent, so the login ends with this error and the
                // activity closes.
                controller.dismissWithError(e.getMessage());
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The redirect reaches this existing activity as the intent's data URL.
        controller.shouldOverrideUrlLoading(intent.getDataString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows the browser launch and only sets the flag. A later one means
        // the player came back without a redirect, unless the activity is already finishing, and
        // controller.dismiss() then reports the cancel.
        if (browserOpened && !isFinishing()) {
            controller.dismiss();
            finish();
        }
        browserOpened = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.saveStateToBundle(outState);
    }

    @Override
    public void dismiss() {
        finish();
    }
}
