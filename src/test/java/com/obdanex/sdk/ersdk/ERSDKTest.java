/*
 * Checks ERSDK's applet operations against a freshly logged-in host: forced download, the consent
 * gate on activation, refusal to remove an active applet, credential refresh with retry, and
 * revoking a block's client authorization. The run, myApplets and activate helpers wrap the SDK's
 * callbacks so that each returns the ERError, null on success, once the main looper has delivered
 * the result.
 */
package com.obdanex.sdk.ersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.obdanex.SdkTestHost;
import com.obdanex.sdk.ersdk.core.ERPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, set up by SdkTestHost
public class ERSDKTest {
    private SdkTestHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
        host.login("ichiro@example.jp");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so the short token lifetime of one test does not carry into the next server.
        System.clearProperty("standin.cloud.tokenSeconds");
        host.stop();
    }

    /**
     * The completion sets the error before the flag, so a null return after the wait means
     * success.
     */
    private ERError run(java.util.function.Consumer<Completion0> call) {
        AtomicReference<ERError> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        call.accept(e -> {
            error.set(e);
            done.set(true);
        });
        SdkTestHost.await(() -> done.get() != null);
        return error.get();
    }

    /**
     * Lists the applets for the "W770" model; await throws if the call reported an error.
     */
    private List<ERApplet> myApplets() {
        AtomicReference<List<ERApplet>> applets = new AtomicReference<>();
        AtomicReference<ERError> error = new AtomicReference<>();
        host.sdk.getMyApplets(new String[]{"W770"}, (list, e) -> {
            error.set(e);
            applets.set(list);
        });
        return SdkTestHost.await(applets, error);
    }

    /**
     * Any showing terms dialog is clicked on each poll, and the callback's error is returned, null
     * on success.
     */
    private ERError activate(Context context, ERApplet applet) {
        AtomicReference<ERError> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        applet.activate(context, (permissions, proxies, e) -> {
            error.set(e);
            done.set(true);
        });
        SdkTestHost.await(() -> {
            AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
            if (terms != null && terms.isShowing()) { // the one-time location terms
                terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return done.get() != null;
        });
        return error.get();
    }

    @Test
    public void aForcedDownloadAppletRunsOnlyAfterConsentAndStaysWhileActive() throws Exception {
        // The travel applet needs location, so the permissions and GPS are set up before it is
        // activated.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // forcedDownloadApplet adds the applet without the store request that the other tests
        // make.
        assertNull(run(done -> host.sdk.forcedDownloadApplet(Collections.singletonList("ap-travel"), done)));
        ERApplet applet = myApplets().get(0);

        // Without consent, activation is refused with the personal-information error and leaves
        // the applet inactive.
        assertEquals(ERError.ERErrorCode.ER_ERROR_CODE_PERSONAL_INFO_ERROR, activate(activity, applet).getERErrorCode());
        assertFalse(applet.isActivated());

        // the user agrees on the personal-information page
        ERPersonalInformationView consent = new ERPersonalInformationView(activity);
        // Both delegate callbacks are ignored; the consent is sent through the page's script
        // bridge below.
        consent.load(applet, new ERPersonalInformationViewDelegate() {
            @Override
            public void closeView(ERApplet closed) {
            }

            @Override
            public void personalInfoAllowed(ERApplet allowed) {
            }
        });
        // The bridge is registered under "webkit". setAccessible lets the reflective call through
        // even when the bridge's class is not public.
        Object bridge = shadowOf(consent).getJavascriptInterface("webkit");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        // Posts the same message the page's script sends when the user allows.
        postMessage.invoke(bridge, "{\"api\":\"allowed\"}");

        assertNull(activate(activity, applet));
        assertTrue(applet.isActivated());
        // An active applet can't be removed, and the list still holds it afterwards.
        assertEquals(ERError.ERErrorCode.ER_ERROR_CODE_ACTIVATED_APPLET,
                run(done -> host.sdk.removeMyApplet(applet, done)).getERErrorCode());
        assertEquals(1, myApplets().size());

        applet.deactivate();
        // Once the applet is deactivated, the same removal succeeds and the list is empty.
        assertNull(run(done -> host.sdk.removeMyApplet(applet, done)));
        assertTrue(myApplets().isEmpty());
    }

    @Test
    public void aCallWithAnEndedCredentialRefreshesTheLoginAndIsRetried() throws Exception {
        host.stop();
        System.setProperty("standin.cloud.tokenSeconds", "3"); // exp is whole seconds: 2 to 3 s left
        host = SdkTestHost.start();
        host.login("shiro@example.jp");
        // Kept to check that the retried call leaves a different credential in the preferences.
        String ended = ERPrefs.loginUserDataPreference.get().getCredential();
        // 3.5 s is past the 3 s lifetime, so the stored credential has ended by the next call.
        Thread.sleep(3500);

        // The list call succeeds and the credential has changed, so the call refreshed the login
        // and was retried.
        assertTrue(myApplets().isEmpty());
        assertNotEquals(ended, ERPrefs.loginUserDataPreference.get().getCredential());

        Thread.sleep(3500); // the new credential ends too
        // A second expiry goes through refresh and retry as well.
        assertNull(run(done -> host.sdk.forcedDownloadApplet(Collections.singletonList("ap-through"), done)));
    }

    @Test
    public void deleteClientAuthRevokesTheBlocksAuthorisation() throws Exception {
        String credential = ERPrefs.loginUserDataPreference.get().getCredential();
        // The authorization is keyed by block id and this install's uuid.
        String authInfo = "api/clientAuthInfo?blockId=s-greeting&uuid=" + host.sdk.getUuid();
        // 201 means the server created the authorization that the SDK call below is to remove.
        assertEquals(201, host.status("POST", authInfo, credential, "{\"other\":\"{}\",\"authType\":\"other\"}"));

        assertNull(run(done -> host.sdk.deleteClientAuth("s-greeting", done)));
        // 404 shows the authorization is gone on the server.
        assertEquals(404, host.status("GET", authInfo, credential, null));
    }

    @Test
    public void aDownloadedAppletIsListedAndCanBeRemoved() {
        assertNull(run(done -> host.sdk.forcedDownloadApplet(Collections.singletonList("ap-through"), done)));

        List<ERApplet> applets = myApplets();
        assertEquals(1, applets.size());
        ERApplet applet = applets.get(0);
        // The applet's id, its service block and its action executor all come from the downloaded
        // applet data.
        assertEquals("ap-through", applet.getId());
        assertEquals("s-through", applet.getServiceBlockMetadata().getId());
        assertEquals("RBCThroughActionBlockExecutor", applet.getActionBlockMetadata().getExecutor());

        // An applet that was never activated is removed without error.
        assertNull(run(done -> host.sdk.removeMyApplet(applet, done)));
        assertTrue(myApplets().isEmpty());
    }
}
