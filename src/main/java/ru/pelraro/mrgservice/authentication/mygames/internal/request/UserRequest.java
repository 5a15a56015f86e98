/*
 * Fetches the signed-in user's profile from the service host with one POST request. The
 * constructor builds the full request URL once, from the host, app id, encoded access token and an
 * optional dev flag. getUser runs executeRequest inside MRGSThreadUtil.invokeInBackground.
 * executeRequest turns no connectivity, a non-200 status, a timeout, any thrown error, an empty
 * body or an "error" field in the body into an MRGSError; otherwise it returns the raw body.
 * getUser then reads the body's "user" object and passes it to ParseUtils, calling the callback
 * from inside that background task.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.request;

import java.net.HttpURLConnection;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.internal.AuthErrors;
import ru.pelraro.mrgservice.authentication.internal.Utility;
import ru.pelraro.mrgservice.internal.MRGSRestClient;
import ru.pelraro.mrgservice.internal.MRGServiceImpl;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.MRGSThreadUtil;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class UserRequest {
    /**
     * Filled with host, app id, encoded token and a suffix that is either empty or "&dev_env=1";
     * host "h/", id "A", token "T" gives "h/pub/mygamesauth.php?mrgs_id=A&access_token=T".
     */
    private static final String BASE_PATH = "%spub/mygamesauth.php?mrgs_id=%s&access_token=%s%s";
    private static final String J_USER = "user";
    private final String path;

    public UserRequest(String appId, String accessToken, boolean useDevServer) {
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        String devEnv = useDevServer ? "&dev_env=1" :"";
        // The token goes through Utility.encodeUrl before it is placed in the query string; the
        // app id is inserted as given.
        path = String.format(BASE_PATH, service.getHost().getMRGSHost(), appId, Utility.encodeUrl(accessToken), devEnv);
    }

    public void getUser(final MRGSAuthentication.UserCallback callback) {
        MRGSThreadUtil.invokeInBackground(() -> {
            MRGSPair<String, MRGSError> resultPair = executeRequest();
            // executeRequest sets exactly one of the pair, and a result is always non-empty, so
            // when this test fails the else branch has an error to report.
            if (!MRGSStringUtils.isEmpty(resultPair.first)) {
                MRGSMap jsonObject = MRGSJson.mapWithString(resultPair.first);
                // A body that does not parse as JSON becomes an empty map, so it ends in the "Can
                // not get user info" error below instead of a null dereference.
                if (jsonObject == null) {
                    jsonObject = new MRGSMap();
                }

                MRGSMap userMap = (MRGSMap) jsonObject.get(J_USER, new MRGSMap());
                if (userMap == null || userMap.isEmpty()) {
                    callback.onError(AuthErrors.apiError("Can not get user info from request"));
                    return;
                }


                callback.onSuccess(ParseUtils.parseUser(userMap));
            } else if (resultPair.second != null) {
                callback.onError(resultPair.second);
            }
        });
    }

    private MRGSPair<String, MRGSError> executeRequest() {
        String result = null;
        MRGSError error = null;

        // A reachability of zero or less skips the request entirely and reports no internet
        // connection.
        if (MRGSDevice.getInstance().getReachability() > 0) {
            try {
                MRGSRestClient request = createRequest();
                request.execute(MRGSRestClient.RequestMethod.POST);

                if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String response = request.getResponse();
                    if (!MRGSStringUtils.isEmpty(response)) {
                        // A 200 response can still carry an {"error": ...} body, so this is
                        // checked before the body is accepted as user data.
                        Optional<MRGSError> responseError = tryParseAsError(response);
                        if (responseError.isPresent()) {
                            return new MRGSPair<>(null, responseError.get());
                        }
                        result = response;
                    } else {
                        return new MRGSPair<>(null, AuthErrors.apiError("Data is empty"));
                    }
                } else if (request.isTimeout()) {
                    error = AuthErrors.timeoutError();
                } else {
                    error = new MRGSError(request.getResponseCode(), "HTTP Response error");
                }

            } catch (Throwable t) {
                // Any Throwable from building, executing or reading the request becomes an API
                // error carrying its message.
                error = AuthErrors.apiError(t.getMessage());
            }
        } else {
            error = AuthErrors.noInternetConnection();
        }

        return new MRGSPair<>(result, error);
    }

    private MRGSRestClient createRequest() {
        MRGSRestClient client = new MRGSRestClient(path);
        // 30000 ms gives 30 seconds each for connecting and for reading.
        client.setConnectionTimeout(30000);
        client.setSocketTimeout(30000);
        return client;
    }


    private Optional<MRGSError> tryParseAsError(final String response) {
        MRGSMap map = MRGSJson.mapWithString(response);
        // A body that is not a JSON object parses to null and is not treated as an error.
        if (map != null && map.containsKey("error")) {
            return Optional.of(AuthErrors.apiError((String) map.get("error")));
        }
        return Optional.empty();
    }
}
