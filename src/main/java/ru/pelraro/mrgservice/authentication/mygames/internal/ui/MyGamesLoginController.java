/*
 * Runs the provider's sign-in page in either an in-app web view or a custom tab and reports the
 * outcome to an MRGSLoginCallback. The static entry points pack the app id, app name, client id,
 * locale, flags and a LoginResultReceiver wrapping the callback into a Bundle. That Bundle goes to
 * CustomTabMainActivity or MyGamesLoginFragment, and the controller is later constructed from it
 * or from a saved state. getUrl builds the authorize URL carrying a random state.
 * shouldOverrideUrlLoading watches for the success redirect, checks state and tokens, and sends
 * either MRGSAuthInfo or an MRGSError through the receiver, which calls the callback on the main
 * looper.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Locale;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSApplication;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.authentication.internal.AuthErrors;
import ru.pelraro.mrgservice.authentication.internal.Credentials;
import ru.pelraro.mrgservice.authentication.internal.Utility;
import ru.pelraro.mrgservice.authentication.internal.WebViewController;
import ru.pelraro.mrgservice.authentication.internal.WebViewInterface;
import ru.pelraro.mrgservice.authentication.mygames.internal.AuthVariant;
import ru.pelraro.mrgservice.internal.MRGSHost;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public final class MyGamesLoginController implements WebViewController {
    private static final String CHROME_TABS_SOURCE = "CHROME_CUSTOM_TAB";
    private static final String WEB_VIEW_SOURCE = "WEB_VIEW";
    private static final String APP_NAME_KEY = "APP_NAME_KEY";
    private static final String BASE_REDIRECT = "https://%spub/mygamesauth.php?mrgs_id=%s";
    private static final String BASE_LOGIN_SUCCESS_REDIRECT = "%s://%spub/mygamesloginsuccess.php";
    private static final String MY_GMS_SCHEME_PREFIX = "mygms-";
    private static final String HTTPS_SCHEME = "https";
    private static final String APP_ID_KEY = "APP_ID_KEY";
    private static final String CLIENT_ID_KEY = "CLIENT_ID_KEY";
    private static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE";
    private static final String LOGIN_ERROR_KEY = "LOGIN_ERROR_KEY";
    private static final String LOGIN_RESULT_RECEIVER_KEY = "LOGIN_RESULT_RECEIVER_KEY";
    private static final String EXTRA_SHOULD_HIDE_BRAND = "should_hide_brand";
    private static final String EXTRA_SHOULD_USE_VK_PLAY = "should_use_vk_play";
    private static final String EXTRA_SHOULD_USE_DEV_ENVIRONMENT = "should_use_dev_environment";
    private static final String EXTRA_LOCALE = "locale";
    private static final String STATE_KEY = "STATE_KEY";

    /**
     * Result code shared by sender and receiver; onReceiveResult ignores any other code.
     */
    private static final int LOGIN_RESULT = 1233123;
    /**
     * Held weakly so the controller does not keep the view alive; close() does nothing once it has
     * been cleared.
     */
    private final WeakReference<WebViewInterface> webView;
    /**
     * Parcelable, so it can travel inside Intent extras and saved state. It is used without a null
     * check, so the extras must contain it.
     */
    private final ResultReceiver resultReceiver;
    private final String appId;
    private final String clientId;
    private final String appName;
    /**
     * Sent URL-encoded as the redirect_uri parameter, with a support_scheme flag appended inside
     * it.
     */
    private final String redirectUrl;
    /**
     * Random per sign-in, in 0..Integer.MAX_VALUE-1, and kept by saveStateToBundle. The redirect
     * must echo it back exactly or the result is rejected.
     */
    private final String state;
    private final String loginSuccessRedirect;
    private final String locale;
    private final boolean shouldHideBrand;
    private final boolean shouldUseVkPlay;
    private final boolean shouldUseDevEnvironment;

    private static final String CLIENT_SOURCE_KEY = "CLIENT_SOURCE";
    private static final String EXCLUDE_ALL_THIRD_SOCIALS = "&signup_social=false&show_auth_btn=false";
    private static final String EXCLUDED_NOT_SUPPORTED_SOCIALS = "&signup_exclude=fb,g";

    /**
     * Defaults to WEB_VIEW_SOURCE when absent. It selects the redirect scheme, the support_scheme
     * value and the web-view-only query parameters.
     */
    private final String source;

    /**
     * No hide-brand flag is packed on this path, so the controller reads false for it.
     */
    public static void loginInChromeTabs(Activity activity,
                                         String appId,
                                         String clientId,
                                         String locale,
                                         boolean shouldUseVkPlay,
                                         boolean shouldUseDevEnvironment,
                                         MRGSLoginCallback callback) {

        Intent loginIntent = createChromeTabsLoginIntent(
                activity, appId, MRGSApplication.getInstance().getApplicationBundleName(), clientId, locale, shouldUseVkPlay, shouldUseDevEnvironment, callback);
        activity.startActivity(loginIntent);
    }

    private static Intent createChromeTabsLoginIntent(Activity activity,
                                               String appId,
                                               String appName,
                                               String clientId,
                                               String locale,
                                               boolean shouldUseVkPlay,
                                               boolean shouldUseDevEnvironment,
                                               MRGSLoginCallback callback) {
        Bundle params = new Bundle();
        LoginResultReceiver resultReceiver = new LoginResultReceiver(callback);

        // The receiver is packed as a Parcelable so the callback stays reachable from the activity
        // that the Intent starts.
        params.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
        params.putString(APP_ID_KEY, appId);
        params.putString(APP_NAME_KEY, appName);
        params.putString(CLIENT_ID_KEY, clientId);
        params.putString(EXTRA_LOCALE, locale);
        params.putBoolean(EXTRA_SHOULD_USE_VK_PLAY, shouldUseVkPlay);
        params.putString(CLIENT_SOURCE_KEY, CHROME_TABS_SOURCE);
        params.putBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, shouldUseDevEnvironment);

        Intent intent = new Intent(activity, CustomTabMainActivity.class);
        intent.putExtra(CustomTabMainActivity.EXTRA_PARAMS, params);

        return intent;
    }

    public static void loginInWebView(Activity activity,
                        String appId,
                        String clientId,
                        String locale,
                        boolean shouldHideBrand,
                        boolean shouldUseVkPlay,
                        boolean shouldUseDevEnvironment,
                        MRGSLoginCallback callback) {
        final MyGamesLoginFragment loginFragment = createLoginFragment(
                appId, MRGSApplication.getInstance().getApplicationBundleName(), clientId, locale, shouldHideBrand, shouldUseVkPlay, shouldUseDevEnvironment, callback);
        // Shown under the tag "MRGSMyGames"; the fragment receives everything through its
        // arguments Bundle.
        loginFragment.show(activity.getFragmentManager(), "MRGSMyGames");
    }

    private static MyGamesLoginFragment createLoginFragment(String appId,
                                                            String appName,
                                                            String clientId,
                                                            String locale,
                                                            boolean shouldHideBrand,
                                                            boolean shouldUseVkPlay,
                                                            boolean shouldUseDevEnvironment,
                                                            MRGSLoginCallback callback) {
        final MyGamesLoginFragment loginFragment = new MyGamesLoginFragment();
        final LoginResultReceiver loginResultReceiver = new LoginResultReceiver(callback);

        final Bundle params = new Bundle();

        params.putParcelable(LOGIN_RESULT_RECEIVER_KEY, loginResultReceiver);
        params.putString(APP_ID_KEY, appId);
        params.putString(APP_NAME_KEY, appName);
        params.putString(CLIENT_ID_KEY, clientId);
        params.putString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);
        params.putString(EXTRA_LOCALE, locale);
        params.putBoolean(EXTRA_SHOULD_HIDE_BRAND, shouldHideBrand);
        params.putBoolean(EXTRA_SHOULD_USE_VK_PLAY, shouldUseVkPlay);
        params.putBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, shouldUseDevEnvironment);

        // Setting arguments, rather than passing values to a constructor, lets the platform hand
        // the same Bundle back if it recreates the fragment.
        loginFragment.setArguments(params);

        return loginFragment;
    }

    /**
     * extras holds either the launch Bundle or a Bundle written by saveStateToBundle; the keys are
     * the same in both cases.
     */
    public MyGamesLoginController(WebViewInterface webView, Bundle extras) {
        final MRGSHost host = ((MRGServiceImpl) MRGService.getInstance()).getHost();

        this.webView = new WeakReference<>(webView);
        this.resultReceiver = extras.getParcelable(LOGIN_RESULT_RECEIVER_KEY);
        this.clientId = extras.getString(CLIENT_ID_KEY);
        this.appId = extras.getString(APP_ID_KEY);
        this.appName = extras.getString(APP_NAME_KEY, null);
        this.locale = extras.getString(EXTRA_LOCALE, null);
        this.shouldHideBrand = extras.getBoolean(EXTRA_SHOULD_HIDE_BRAND, false);
        this.shouldUseVkPlay = extras.getBoolean(EXTRA_SHOULD_USE_VK_PLAY, false);
        this.shouldUseDevEnvironment = extras.getBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, false);
        // A launch Bundle has no STATE_KEY, so a fresh random value is drawn here. A restored
        // Bundle keeps the earlier value, so the redirect answering the original request still
        // matches.
        this.state = extras.getString(STATE_KEY, String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE)));

        this.redirectUrl = shouldUseVkPlay
                ? (String.format(BASE_REDIRECT, host.getHost(), appId) + "&vkplay=1" + getDevEnvironmentParameter(shouldUseDevEnvironment))
                : (String.format(BASE_REDIRECT, host.getHost(), appId) + getDevEnvironmentParameter(shouldUseDevEnvironment));
        this.source = extras.getString(CLIENT_SOURCE_KEY, WEB_VIEW_SOURCE);

        // Any other source, which here can only be CHROME_CUSTOM_TAB, gets the package-specific
        // custom scheme instead of https.
        if (MyGamesLoginController.WEB_VIEW_SOURCE.equals(this.source)) {
            this.loginSuccessRedirect = String.format(BASE_LOGIN_SUCCESS_REDIRECT, HTTPS_SCHEME, host.getHost());
        } else {
            final String packageName = MRGService.getAppContext().getPackageName();
            this.loginSuccessRedirect = String.format(BASE_LOGIN_SUCCESS_REDIRECT, MY_GMS_SCHEME_PREFIX + packageName, host.getHost());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // A prefix match, so the query string carrying the tokens may follow the path. Each match
        // sends exactly one result, closes the view and returns true so the page itself is not
        // loaded.
        if (url.startsWith(loginSuccessRedirect)) {
            try {
                sendLoginResultToReceiver(tryParseResult(url));
            } catch (ParseException e) {
                final String errorMessage = e.getMessage();
                // An empty or null exception message is replaced so the callback always gets
                // readable text.
                sendLoginResultToReceiver(AuthErrors.apiError(MRGSStringUtils.isEmpty(errorMessage) ? "Unknown error." : errorMessage));
            }
            close();
            return true;
        }

        return false;
    }

    /**
     * Checks run in order: error, state, access token, refresh token, expires_in. The first
     * failure throws a ParseException, whose offset 0 is unused and whose message becomes the
     * reported error.
     */
    private MRGSAuthInfo tryParseResult(final String url) throws ParseException {
        final Bundle bundle = Utility.parseResponseUri(url);

        final String error = bundle.getString("error");
        if (MRGSStringUtils.isNotEmpty(error))
            throw new ParseException(error, 0);

        final String returnedState = bundle.getString("state");
        if (MRGSStringUtils.isEmpty(returnedState))
            throw new ParseException("Can not find state in response", 0);

        // Rejects any redirect whose state was not produced by this controller.
        if (!returnedState.equals(state))
            throw new ParseException(String.format(Locale.US, "State %s does not match original %s", returnedState, state), 0);

        final String accessToken = bundle.getString("access_token");
        if (MRGSStringUtils.isEmpty(accessToken))
            throw new ParseException("Can not find access token in response", 0);

        final String refreshToken = bundle.getString("refresh_token");
        if (MRGSStringUtils.isEmpty(refreshToken))
            throw new ParseException("Can not find refresh token in response", 0);

        // A missing expires_in defaults to "0" and so fails the check below.
        final int expiresIn = Integer.parseInt(bundle.getString("expires_in", "0"));
        if (expiresIn <= 0)
            throw new ParseException("Can not find expires_in in response", 0);

        // The expiry is stored as MRGS.timeUnix() plus expires_in; for example, 1000 + 3600 gives
        // 4600.
        return new MRGSAuthInfo(
                MRGSAuthenticationNetwork.MY_GAMES,
                accessToken,
                refreshToken,
                MRGS.timeUnix() + expiresIn
        );
    }

    @Override
    public String getUrl() {
        return createUrlPath();
    }

    /**
     * Base URL "B", client "C" and state "42" from a web view give
     * "B?client_id=C&response_type=code&redirect_uri=<encoded
     * redirect&support_scheme=0>&state=42", followed by the optional parameters below.
     */
    private String createUrlPath() {
        String baseUrl = shouldUseVkPlay ? getVkPlayUrl() : getMyGamesUrl();

        String path = String.format(
                Locale.US,
                "%s?" +
                        "client_id=%s&" +
                        "response_type=code&" +
                        "redirect_uri=%s&" +
                        "state=%s", baseUrl, clientId, Utility.encodeUrl(this.redirectUrl + "&support_scheme=" + (CHROME_TABS_SOURCE.equals(this.source) ? "1" : "0")), state);

        // client_name and lang are appended as given, without encoding.
        if (MRGSStringUtils.isNotEmpty(appName)) {
            path = path + "&client_name=" + appName;
        }

        if (locale != null) {
            path = path + "&lang=" + locale;
        }

        // Web view only: popups are disabled, and either all social sign-up options are hidden
        // (hide brand) or only "fb,g" are excluded. A custom tab gets neither.
        if (WEB_VIEW_SOURCE.equals(source)) {
            path = path + "&disable_popup=1";
            path = path + (shouldHideBrand ? EXCLUDE_ALL_THIRD_SOCIALS : EXCLUDED_NOT_SUPPORTED_SOCIALS);
        }

        return path;
    }

    /**
     * The two flags pick one of four AuthVariant base URLs.
     */
    private String getVkPlayUrl() {
        return (shouldUseDevEnvironment ? AuthVariant.VK_PLAY_DEV : AuthVariant.VK_PLAY).baseUrl;
    }

    private String getMyGamesUrl() {
        return (shouldUseDevEnvironment ? AuthVariant.MY_GAMES_DEV : AuthVariant.MY_GAMES).baseUrl;
    }

    /**
     * Reports cancellation through the receiver; the view is not closed here.
     */
    @Override
    public void dismiss() {
        sendLoginResultToReceiver(AuthErrors.canceled());
    }

    /**
     * Writes every key the constructor reads, including STATE_KEY, so a recreated controller keeps
     * the same receiver, redirect and state.
     */
    @Override
    public void saveStateToBundle(Bundle outState) {
        outState.putString(APP_ID_KEY, appId);
        outState.putString(APP_NAME_KEY, appName);
        outState.putString(CLIENT_ID_KEY, clientId);
        outState.putString(CLIENT_SOURCE_KEY, source);
        outState.putString(EXTRA_LOCALE, locale);
        outState.putBoolean(EXTRA_SHOULD_HIDE_BRAND, shouldHideBrand);
        outState.putBoolean(EXTRA_SHOULD_USE_VK_PLAY, shouldUseVkPlay);
        outState.putBoolean(EXTRA_SHOULD_USE_DEV_ENVIRONMENT, shouldUseDevEnvironment);
        outState.putParcelable(LOGIN_RESULT_RECEIVER_KEY, resultReceiver);
        outState.putString(STATE_KEY, state);
    }

    /**
     * Lets the hosting view report a failure message, which reaches the callback as an API error.
     */
    void dismissWithError(final String error) {
        sendLoginResultToReceiver(AuthErrors.apiError(error));
    }

    private void close() {
        final WebViewInterface webView = this.webView.get();
        if (webView != null) {
            webView.dismiss();
        }
    }

    /**
     * The Bundle holds at most one of LOGIN_ERROR_KEY or LOGIN_RESPONSE_KEY; the receiver decides
     * the outcome by which one is present.
     */
    private void sendLoginResultToReceiver(MRGSError error) {
        final Bundle data = new Bundle();
        if (error != null) {
            data.putParcelable(LOGIN_ERROR_KEY, error);
        }

        resultReceiver.send(LOGIN_RESULT, data);
    }

    private void sendLoginResultToReceiver(MRGSAuthInfo authInfo) {
        final Bundle data = new Bundle();
        if (authInfo != null) {
            data.putParcelable(LOGIN_RESPONSE_KEY, authInfo);
        }

        resultReceiver.send(LOGIN_RESULT, data);
    }

    /**
     * The Handler on the main looper makes onReceiveResult, and so the callback, run on the main
     * thread. A Bundle with neither key, for example from a null argument, is reported as a
     * cancel.
     */
    private static class LoginResultReceiver extends ResultReceiver {
        private final MRGSLoginCallback callback;

        LoginResultReceiver(MRGSLoginCallback callback) {
            super(new Handler(Looper.getMainLooper()));
            this.callback = callback;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == LOGIN_RESULT) {
                final MRGSAuthInfo authInfo = resultData.getParcelable(LOGIN_RESPONSE_KEY);

                // Credentials are built before the check but reach the callback only when authInfo
                // is present.
                final Credentials credentials = new Credentials(MRGSAuthenticationNetwork.MY_GAMES);
                credentials.setAuthInfo(authInfo);

                if (authInfo != null) {
                    callback.onSuccess(credentials);
                } else {
                    final MRGSError error = resultData.getParcelable(LOGIN_ERROR_KEY);
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onError(AuthErrors.canceled());
                    }
                }
            }
        }
    }

    /**
     * Gives "&dev_env=1" or an empty string; it is appended after the vkplay flag when that flag
     * is present.
     */
    private String getDevEnvironmentParameter(boolean shouldUseDevEnvironment) {
        return shouldUseDevEnvironment ? "&dev_env=1" : "";
    }
}
