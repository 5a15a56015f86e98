/*
 * Drives the web-view dialog login under Robolectric. Each test shows the dialog, reads the state
 * from the URL the web view loaded, and feeds redirects straight to its WebViewClient. It then
 * checks that exactly one result, auth info or error, reached the callback.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.webkit.WebView;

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
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.authentication.internal.AuthErrors;
import ru.pelraro.mrgservice.authentication.internal.Credentials;

@RunWith(RobolectricTestRunner.class)
public class MyGamesLoginFragmentTest {
    /**
     * The success page the dialog login redirects to; SUCCESS adds the state placeholder for
     * String.format.
     */
    private static final String REDIRECT = "https://127.0.0.1/pub/mygamesloginsuccess.php?";
    private static final String SUCCESS = REDIRECT + "state=%s";
    private final List<Object> results = new ArrayList<>();
    private final MRGSLoginCallback callback = new MRGSLoginCallback() {
        @Override
        public void onSuccess(Credentials credentials) {
            results.add(credentials.getAuthInfo());
        }

        @Override
        public void onError(MRGSError error) {
            results.add(error);
        }
    };
    private ActivityController<Activity> game;

    @Before
    public void startLibrary() {
        game = Robolectric.buildActivity(Activity.class).setup();
        MRGService.service(game.get(), "http://127.0.0.1/");
    }

    private WebView showDialog() {
        MyGamesLoginController.loginInWebView(game.get(), "app1", "client1", "en", false, false, false, callback);
        // Lets the fragment transaction commit, so the dialog's view, the WebView, exists before
        // it is looked up.
        ShadowLooper.idleMainLooper();
        return webView();
    }

    private WebView webView() {
        // "MRGSMyGames" is the tag that loginInWebView gives the dialog fragment.
        return (WebView) game.get().getFragmentManager().findFragmentByTag("MRGSMyGames").getView();
    }

    private static String state(WebView webView) {
        return Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("state");
    }

    private void redirect(WebView webView, String url) {
        // Calls the client as the web view would and requires true, meaning the page was taken as
        // a redirect rather than loaded.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signsInThroughTheDialog() {
        final WebView webView = showDialog();
        final Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("client1", page.getQueryParameter("client_id"));
        // The dialog flow's redirect_uri carries support_scheme=0, the tab flow's 1.
        assertEquals("https://127.0.0.1/pub/mygamesauth.php?mrgs_id=app1&support_scheme=0", page.getQueryParameter("redirect_uri"));

        // Taken before the redirect, in Unix seconds like the expiry. With expires_in 3600 the
        // expiry should be now plus 3600, allowing 1 second for a clock tick between the two
        // readings.
        final long now = System.currentTimeMillis() / 1000;
        redirect(webView, String.format(SUCCESS, state(webView)) + "&access_token=at&refresh_token=rt&expires_in=3600");

        assertEquals(1, results.size());
        final MRGSAuthInfo authInfo = (MRGSAuthInfo) results.get(0);
        assertEquals("at", authInfo.getAccessToken());
        assertEquals("rt", authInfo.getRefreshToken());
        assertTrue(Math.abs(authInfo.getExpirationDate() - now - 3600) <= 1);
    }

    @Test
    public void rejectsABadRedirect() {
        // Each case pairs a redirect query with text the error must contain: an error parameter
        // beats present tokens, then a missing state, a state with "1" appended, a missing access
        // token, and expires_in 0. The case without %s ignores the extra format argument.
        final String[][] cases = {
                {"state=%s&error=denied&access_token=at&refresh_token=rt&expires_in=60", "denied"},
                {"access_token=at&refresh_token=rt&expires_in=60", "Can not find state"},
                {"state=%s1&access_token=at&refresh_token=rt&expires_in=60", "does not match"},
                {"state=%s&refresh_token=rt&expires_in=60", "access token"},
                {"state=%s&access_token=at&refresh_token=rt&expires_in=0", "expires_in"},
        };
        for (String[] rule : cases) {
            results.clear();
            // A new dialog for each case, so every redirect meets a fresh login with its own
            // state.
            final WebView webView = showDialog();
            redirect(webView, String.format(REDIRECT + rule[0], state(webView)));
            assertEquals(1, results.size());
            final MRGSError error = (MRGSError) results.get(0);
            assertEquals(AuthErrors.API_ERROR, error.getCode());
            assertTrue(error.getText(), error.getText().contains(rule[1]));
        }
    }

    @Test
    public void cancelGivesOneCanceledError() {
        showDialog();
        ((DialogFragment) game.get().getFragmentManager().findFragmentByTag("MRGSMyGames")).getDialog().cancel();
        ShadowLooper.idleMainLooper();

        // The cancel must report once and only once.
        assertEquals(1, results.size());
        assertEquals(AuthErrors.CANCELED, ((MRGSError) results.get(0)).getCode());
    }

    @Test
    public void stateSurvivesRecreation() {
        final String state = state(showDialog());
        // Recreation saves the controller state and restores it in the new fragment. The rebuilt
        // web view therefore loads a URL with the same state, and the old state is still accepted.
        game.recreate();
        ShadowLooper.idleMainLooper();

        final WebView webView = webView();
        assertEquals(state, state(webView));
        redirect(webView, String.format(SUCCESS, state) + "&access_token=at&refresh_token=rt&expires_in=60");
        assertEquals("at", ((MRGSAuthInfo) results.get(0)).getAccessToken());
    }
}
