/*
 * Checks ERAuth's login lifecycle against a fresh host per test: web login and its persistence
 * across a restart, token refresh near expiry, and logout. Server-side effects are checked
 * directly through the profile endpoint, which answers 200 for a live access token and 401
 * otherwise. Tests that shorten the token lifetime restart the host so that the new server picks
 * up the property.
 */
package com.obdanex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obdanex.SdkTestHost;
import com.obdanex.sdk.ersdk.core.ERPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, set up by SdkTestHost
public class ERAuthTest {
    private SdkTestHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before stop(), so a shortened lifetime set by one test does not carry into the
        // next test's server.
        System.clearProperty("standin.cloud.tokenSeconds");
        host.stop();
    }

    private int profileStatus(String accessToken) throws Exception {
        return host.status("GET", "api/user/profile", "Bearer " + accessToken, null);
    }

    /**
     * Goes through ERAuth's own getToken, so whatever refresh logic it has runs before the token
     * is returned.
     */
    private ERAuthToken getToken() {
        return SdkTestHost.call((token, error) -> ERAuth.getInstance().getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onSuccess(ERAuthToken result) {
                token.accept(result);
            }

            @Override
            public void onError(Exception e) {
                error.accept(e);
            }
        }));
    }

    @Test
    public void webLoginSignsTheUserInAndStartsTheSdkSession() throws Exception {
        ERAuthToken token = host.login("taro@example.jp");

        assertTrue(ERAuth.getInstance().isLoggedIn());
        assertEquals("taro@example.jp", token.getEmail());
        assertEquals(ERAuth.getInstance().getEcoSystemId(), token.getEcoSystemUserId());
        // An hour is 3,600,000 ms. The lower bound of 3,500,000 allows 100 s for the time the
        // login took.
        long left = token.getExpiration().getTime() - System.currentTimeMillis(); // the token lasts an hour
        assertTrue(left > 3_500_000L && left <= 3_600_000L);
        assertEquals(200, profileStatus(token.getAccessToken()));
        // the server's URLs reached the SDK, and its requests carry the login
        assertEquals(host.cloud.baseUrl(), ERPrefs.appletServer.getValue());
        // The SDK's requests use the "Bearer " form of the same access token the login returned.
        assertEquals("Bearer " + token.getAccessToken(), ERPrefs.loginUserDataPreference.get().getCredential());

        host.restart(); // the login is kept (key store) for the next start
        assertTrue(ERAuth.getInstance().isLoggedIn());
        assertEquals(token.getEcoSystemUserId(), ERAuth.getInstance().getEcoSystemId());
        assertEquals("Bearer " + token.getAccessToken(), ERPrefs.loginUserDataPreference.get().getCredential());
    }

    @Test
    public void getTokenRefreshesATokenAboutToExpire() throws Exception {
        // The running server was started without the property, so it is stopped and a new host is
        // built after the property is set.
        host.stop();
        System.setProperty("standin.cloud.tokenSeconds", "120"); // under the 5-minute margin
        host = SdkTestHost.start();
        ERAuthToken first = host.login("hanako@example.jp");

        ERAuthToken refreshed = getToken();

        // A new access token with the same refresh token shows that the refresh path ran, rather
        // than a second login.
        assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());
        assertEquals(first.getRefreshToken(), refreshed.getRefreshToken());
        assertEquals(200, profileStatus(refreshed.getAccessToken()));
        assertEquals("Bearer " + refreshed.getAccessToken(), ERPrefs.loginUserDataPreference.get().getCredential());
    }

    @Test
    public void logoutEndsTheLoginOnTheServerAndHere() throws Exception {
        ERAuthToken token = host.login("jiro@example.jp");
        AtomicBoolean done = new AtomicBoolean();
        ERAuth.getInstance().logout(new IERAuthCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
        // Only onSuccess sets the flag, so a cancel or an error shows up as the 20-second timeout.
        SdkTestHost.await(done::get);

        assertFalse(ERAuth.getInstance().isLoggedIn());
        // 401 for the old token means the server itself revoked it, not only the local state.
        assertEquals(401, profileStatus(token.getAccessToken()));
    }
}
