/*
 * Drives the preferences web page for a downloaded applet, with the SDK run by SdkTestHost. The
 * view loads its assets and builds the settings page from the applet's blocks. A message posted
 * through the page's JavaScript bridge must then save a value into the applet. setUp starts the
 * host and signs in, and tearDown stops it.
 */
package com.obdanex.sdk.ersdk.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obdanex.SdkTestHost;
import com.obdanex.sdk.ersdk.ERApplet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, set up by SdkTestHost
public class ERPreferencesViewTest {
    private SdkTestHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
        host.login("saburo@example.jp");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private ERApplet downloadApplet(String appletId) {
        // done is set on completion whatever the error argument holds; the list lookup that
        // follows is what shows the download worked.
        AtomicReference<Boolean> done = new AtomicReference<>();
        host.sdk.forcedDownloadApplet(Collections.singletonList(appletId), e -> done.set(true));
        SdkTestHost.await(() -> done.get() != null);
        AtomicReference<List<ERApplet>> applets = new AtomicReference<>();
        // Lists the user's applets for "W770" and returns the first, so the downloaded applet must
        // be the only or first one listed.
        host.sdk.getMyApplets(new String[]{"W770"}, (list, e) -> applets.set(list));
        SdkTestHost.await(() -> applets.get() != null);
        return applets.get().get(0);
    }

    private static void postMessage(ShadowWebView web, String json) throws Exception {
        // Takes the object the view registered under the name "webkit" and calls its postMessage
        // reflectively, as page script would; setAccessible lets the call reach a class that is
        // not public.
        Object bridge = web.getJavascriptInterface("webkit");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
    }

    @Test
    public void theSettingsPageShowsTheFieldsAndSavesThem() throws Exception {
        ERApplet applet = downloadApplet("ap-greeting");
        ERPreferencesView view = new ERPreferencesView(host.app);
        ShadowWebView web = shadowOf(view);

        view.loadPreferences(applet, new File("src/main/assets/preferences").toURI().toURL());
        // first the loader page, then the settings page built from the blocks' preferences
        SdkTestHost.await(() -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("<h1>"));
        String page = web.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("id=\"trigger_isButtonTrigger\""));
        assertTrue(page.contains("id=\"service_name\""));
        assertTrue(page.contains("id=\"action_preferenceText\""));
        assertTrue(page.contains("id=\"activateSwitch\""));
        // The pattern matches any __Word__ token, so a template placeholder left unfilled fails
        // the test.
        assertFalse(Pattern.compile("__[A-Za-z]+__").matcher(page).find()); // every placeholder filled

        // A setPreferences message for the service piece with name "Taro"; the await passes once
        // the applet's service block preference holds that name.
        postMessage(web, "{\"api\":\"setPreferences\",\"values\":{\"pieceType\":\"service\",\"pref\":{\"name\":\"Taro\"}}}");
        SdkTestHost.await(() -> "Taro".equals(applet.getServiceBlockUserPref().optString("name")));
    }
}
