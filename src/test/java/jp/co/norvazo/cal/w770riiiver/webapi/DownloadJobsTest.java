/*
 * Checks that connecting to a watch fetches the world time database and a firmware image from a
 * local CloudServer, that each download is skipped while the stored version matches, and that a
 * firmware update sends the image to the watch and ends in success across its reboot. setUp starts
 * the server, puts its URL in the w770riiiver.downloads property and installs a W770Watch, and
 * tearDown undoes all three. Background work is awaited by polling with W770Watch.runUntil, which
 * the asserts treat as true once its condition held within the limit.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

import static jp.co.norvazo.cal.w770riiiver.AppTestHost.TIMEOUT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norvazo.cal.w770riiiver.AppTestHost;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.model.CityDataModel;
import jp.co.norvazo.cal.w770riiiver.model.UTCTimeModel;
import jp.co.norvazo.cal.w770riiiver.service.BleDeviceScanService;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import standin.cloud.CloudServer;
import standin.watch.W770Watch;

/**
 * The downloads a watch connection starts (world time DB, firmware image) from the cloud
 * stand-in, which the downloads setting points at, and the firmware update that sends the image.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private CloudServer cloud;
    private Application app;
    private W770Watch watch;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(0);
        // The regex drops one trailing slash, if there is one, from the server's base URL before
        // it goes into the property the downloads read.
        System.setProperty("w770riiiver.downloads", cloud.baseUrl().replaceAll("/$", ""));
        app = RuntimeEnvironment.getApplication();
        watch = AppTestHost.installWatch(app, "C0:11:22:33:44:60", null);
    }

    @After
    public void tearDown() throws Exception {
        AppTestHost.disconnect(app);
        cloud.stop();
        System.clearProperty("w770riiiver.downloads");
    }

    private void connect() {
        AppTestHost.connect(app);
    }

    private Intent broadcast(String action) {
        return AppTestHost.broadcast(app, action);
    }

    private File firmware() {
        return new File(app.getFilesDir(), "w770.img");
    }

    @Test
    public void connectingDownloadsWorldTimeDbAndFirmwareImage() {
        connect();

        // The stored version becoming tzdb-2025b marks the world time download as done, and only
        // then are the city list and time zones read.
        assertTrue(W770Watch.runUntil(() -> "tzdb-2025b".equals(SharedPrefs.getWtdbVersion(app)), TIMEOUT));
        boolean sydney = false;
        for (CityDataModel city : CityDataModel.getList(app)) {
            // The |= keeps scanning every city, and the flag ends true if any one row pairs the
            // name Sydney with the Australia/Sydney zone.
            sydney |= city.getCityName().equals("Sydney") && city.getTimeZoneId().equals("Australia/Sydney");
        }
        assertTrue(sydney);
        UTCTimeModel tokyo = UTCTimeModel.getUTCTimeWithTimeZoneId("Asia/Tokyo");
        // Asia/Tokyo is UTC+9 all year, so the offset is positive, 9 hours and 0 minutes.
        assertTrue(tokyo.getIsPlus());
        assertEquals(9, tokyo.getHours());
        assertEquals(0, tokyo.getMinutes());

        BleGattClientCentral client = BleGattClientCentral.getInstance(app);
        assertTrue(W770Watch.runUntil(() -> firmware().exists(), TIMEOUT));
        assertEquals("2.1.1.0", client.getFirmFileVersion());
    }

    @Test
    public void downloadsRunOnlyForANewVersion() throws Exception {
        // The tasks run from the BLE client, which exists by then.
        BleGattClientCentral.getInstance(app);
        // Calling get with a timeout blocks until the task has finished, or throws when time runs
        // out, so each step below sees the files and preferences the previous task left.
        new WebApiGetWtdbTask(app).execute().get(TIMEOUT, TimeUnit.MILLISECONDS);
        File cities = new File(app.getFilesDir(), "CityDB.csv");
        // Deleting the CSV the first run wrote makes a second download visible, because the file
        // would come back only if the task fetched again.
        assertTrue(cities.delete());
        new WebApiGetWtdbTask(app).execute().get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertFalse("same version: not downloaded again", cities.exists());
        SharedPrefs.storeWtdbVersion(app, "tzdb-2017c");
        new WebApiGetWtdbTask(app).execute().get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertTrue(cities.exists());

        new WebApiGetImgTask(app).execute().get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertTrue(firmware().exists());
        // A marker modification time of 1000 ms, which a task that rewrote the image would change.
        assertTrue(firmware().setLastModified(1000L));
        new WebApiGetImgTask(app).execute().get(TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals("same image version: kept", 1000L, firmware().lastModified());
    }

    @Test
    public void firmwareUpdateSendsTheDownloadedImageToTheWatch() throws Exception {
        connect();
        BleGattClientCentral client = BleGattClientCentral.getInstance(app);
        assertTrue(W770Watch.runUntil(() -> firmware().exists(), TIMEOUT));
        assertTrue(W770Watch.runUntil(client::canFirmVersionUp, TIMEOUT));
        byte[] image = Files.readAllBytes(firmware().toPath());

        // The system side of binding the scan service, which finds the update firmware.
        BleDeviceScanService scanService = Robolectric.buildService(BleDeviceScanService.class).create().get();
        // Robolectric does no system-side binding, so this makes bindService with that intent
        // connect to the scanService built above and hand over its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleDeviceScanService.class),
                new ComponentName(app, BleDeviceScanService.class), scanService.onBind(null));

        assertTrue(client.startFirmUpdate());
        // The update firmware came up at the update address: the user confirms the last check.
        assertTrue(W770Watch.runUntil(() -> broadcast("intent_w770riiiver_BluetoothFirmShowLastCheckMessage") != null, TIMEOUT));
        // Another command is queued as the first chunk goes out: that chunk waits, and goes once.
        app.registerReceiver(new BroadcastReceiver() {
            // Set on the first step-5 broadcast, so that later chunks' broadcasts queue no further
            // cpc26 command.
            boolean queued;

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!queued && intent.getIntExtra("step", -1) == 5) {
                    queued = true;
                    client.writeMTSS(CmdMTSS.cpc26());
                }
            }
        }, new IntentFilter("intent_w770riiiver_BluetoothGattUpdate"), Context.RECEIVER_NOT_EXPORTED);
        // The upload starts only after the receiver is registered, so the first step-5 broadcast
        // cannot be missed.
        client.startFirmUpload();

        // Two minutes rather than TIMEOUT, as the whole image goes out chunk by chunk before the
        // result.
        assertTrue(W770Watch.runUntil(() -> broadcast("intent_w770riiiver_BluetoothFirmUpdateResult") != null, 120_000L));
        assertTrue(broadcast("intent_w770riiiver_BluetoothFirmUpdateResult").getBooleanExtra("intent_w770riiiver_firmUpdateSuccess", false));
        // The watch checked the image against the CRC that followed it.
        assertArrayEquals(image, watch.receivedImage());
        // and nothing follows: the chunk that waited went out once.
        int[] later = {0};
        // Installed after the result, so any write success counted from here on is a stray write;
        // only the no-argument onWriteSuccess counts.
        client.setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
                later[0]++;
            }

            @Override
            public void onWriteSuccess(int value) {
            }

            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteFailed(int value) {
            }
        });
        // A condition that never holds just lets the loop run for 500 ms, giving a repeated chunk
        // time to go out.
        W770Watch.runUntil(() -> false, 500);
        assertEquals(0, later[0]);

        // The settings screen answers the result with the reboot signal: the watch restarts into
        // the new firmware and the update ends complete, not failed by the restart's disconnect.
        client.sendRebootSignal();
        assertTrue(W770Watch.runUntil(() -> "2.1.1.0".equals(watch.softwareRevision) && client.getConnectionState() == 3, TIMEOUT));
        assertTrue(W770Watch.runUntil(() -> !client.isUpdating(), TIMEOUT));
        // Every result broadcast of the whole test, including any sent around the restart, must
        // carry success.
        for (Intent result : shadowOf(app).getBroadcastIntents()) {
            if (result.getAction().equals("intent_w770riiiver_BluetoothFirmUpdateResult")) {
                assertTrue(result.getBooleanExtra("intent_w770riiiver_firmUpdateSuccess", false));
            }
        }
    }
}
