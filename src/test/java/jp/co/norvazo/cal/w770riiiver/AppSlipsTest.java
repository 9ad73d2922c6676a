/*
 * Checks how AppletDataModel.createAppletData reads appletId.csv from the app's files directory
 * into the list of active applet ids and the JSON applet list. The file is rewritten between
 * calls, and each call must replace both results.
 */
package jp.co.norvazo.cal.w770riiiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvazo.cal.w770riiiver.model.AppletDataModel;

/**
 * The applet list the pre-installed applets are posted and activated from.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSlipsTest {

    @Test
    public void eachAppletPostListsTheActivePreinstalledAppletsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // appletId.csv: the POST address, the active pre-installed ids, the other ids.
        Files.write(new File(app.getFilesDir(), "appletId.csv").toPath(),
                "http://localhost/applets\nap-a, ap-b\nap-c\n".getBytes(StandardCharsets.UTF_8));

        // Called twice on purpose: the active list must not gain the same ids a second time.
        AppletDataModel.createAppletData(app);
        AppletDataModel.createAppletData(app);

        assertEquals(Arrays.asList("ap-a", "ap-b"), AppletDataModel.getActiveIiideaList());
        // The JSON lists the active ids first, then the other ids, each in file order.
        assertEquals("{\"appletId\": [\"ap-a\",\"ap-b\",\"ap-c\"]}", AppletDataModel.appletlist);

        // A doubled or trailing comma leaves no empty id.
        Files.write(new File(app.getFilesDir(), "appletId.csv").toPath(),
                "http://localhost/applets\nap-a,,ap-b\nap-c,\n".getBytes(StandardCharsets.UTF_8));
        // Rereading the changed file gives the same results, so the empty pieces made by ",," and
        // a trailing comma must be dropped.
        AppletDataModel.createAppletData(app);
        assertEquals(Arrays.asList("ap-a", "ap-b"), AppletDataModel.getActiveIiideaList());
        assertEquals("{\"appletId\": [\"ap-a\",\"ap-b\",\"ap-c\"]}", AppletDataModel.appletlist);
    }
}
