/*
 * Tests UserRequest against a local HTTP server on the loopback address. A known access token
 * yields the player, an unknown one yields the server's error as an API error, and no network
 * yields an offline error. Results cross from the request's thread through a blocking queue.
 */
package ru.pelraro.mrgservice.authentication.mygames.internal.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gameserver.GameServerStub;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSUser;
import ru.pelraro.mrgservice.authentication.internal.AuthErrors;

@RunWith(RobolectricTestRunner.class)
public class UserRequestTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private GameServerStub server;

    @Before
    public void startLibrary() throws Exception {
        // A fresh server on a free port for each test, holding one player for token "at"; the
        // library is then pointed at its address.
        server = new GameServerStub();
        server.addPlayer("at", "42", "Player");
        MRGService.service(RuntimeEnvironment.getApplication(), server.address());
    }

    @After
    public void stopServer() {
        server.close();
    }

    private Object getUser(String accessToken) throws InterruptedException {
        new UserRequest("app1", accessToken, false).getUser(new MRGSAuthentication.UserCallback() {
            @Override
            public void onSuccess(MRGSUser user) {
                results.add(user);
            }

            @Override
            public void onError(MRGSError error) {
                results.add(error);
            }
        });
        // Waits up to 10 seconds; on timeout poll gives null, and the test fails when it uses the
        // result.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getsTheSignedInPlayer() throws Exception {
        final MRGSUser user = (MRGSUser) getUser("at");
        assertEquals("42", user.getUserId());
        assertEquals("Player", user.getNick());
    }

    @Test
    public void reportsErrors() throws Exception {
        final MRGSError unknown = (MRGSError) getUser("other");
        assertEquals(AuthErrors.API_ERROR, unknown.getCode());
        // The server's error text reaches the callback unchanged.
        assertEquals("Invalid access token", unknown.getText());

        final Context context = RuntimeEnvironment.getApplication();
        // With no active network, getReachability gives 0. This lasts for the rest of the test, so
        // the online case above must come first.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(AuthErrors.NO_INTERNET_CONNECTION, ((MRGSError) getUser("at")).getCode());
    }
}
