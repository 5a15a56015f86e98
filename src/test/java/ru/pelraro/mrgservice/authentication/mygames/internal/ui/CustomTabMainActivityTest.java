/*
 * Drives the browser-tab login under Robolectric with a plain activity as the game. openTab starts
 * the login, builds the tab activity from the intent the login launched, and records the page URL
 * the tab opened. Each test then replays either a redirect back or a return with no redirect.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.authentication.internal.AuthErrors;
import ru.pelraro.mrgservice.authentication.internal.Credentials;

@RunWith(RobolectricTestRunner.class)
public class CustomTabMainActivityTest {
    private final List<Object> results = new ArrayList<>();
    private ActivityController<CustomTabMainActivity> tab;
    private Uri page;

    @Before
    public void openTab() {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MRGService.service(game, "http://127.0.0.1/");
        MyGamesLoginController.loginInChromeTabs(game, "app1", "client1", "en", false, false, new MRGSLoginCallback() {
            @Override
            public void onSuccess(Credentials credentials) {
                results.add(credentials.getAuthInfo().getAccessToken());
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        final Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomTabMainActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs create, start and resume, so browserOpened is already true and the next
        // resume counts as a return.
        tab = Robolectric.buildActivity(CustomTabMainActivity.class, started).setup();
        final Intent browser = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
        page = browser.getData();
    }

    @Test
    public void signsInThroughTheTab() {
        // The tab flow asks for support_scheme=1 in the redirect, where the dialog flow uses 0.
        assertTrue(page.getQueryParameter("redirect_uri").endsWith("&support_scheme=1"));

        // The redirect uses an app scheme built on the test app's package name and echoes the
        // page's state, which has to match for the login to succeed.
        tab.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygms-org.robolectric.default://127.0.0.1/pub/mygamesloginsuccess.php?state="
                + page.getQueryParameter("state") + "&access_token=at&refresh_token=rt&expires_in=60")));
        // The activity is already finishing after the redirect, so this resume must not add a
        // cancel; the size check of 1 proves it.
        tab.pause().resume();
        // Runs the callbacks posted to the main thread before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals("at", results.get(0));
        assertTrue(tab.get().isFinishing());
    }

    @Test
    public void backWithoutRedirectIsCanceled() {
        tab.pause().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals(AuthErrors.CANCELED, ((MRGSError) results.get(0)).getCode());
        assertTrue(tab.get().isFinishing());
    }
}
