/*
 * Checks the SDK's log batching against a local HTTP server that records each posted "logsList"
 * array. The test resets the log manager singleton, points the SDK's server configs at that server
 * and starts a session. It then inserts logs: four must stay stored and unposted, and a fifth must
 * bring one post of all five, after which Realm holds none. The server lives for one test, started
 * in the @Before method and stopped in @After.
 */
package com.obdanex.sdk.ersdk.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdanex.auth.ERAuth;
import com.obdanex.sdk.ersdk.ERSDK;
import com.obdanex.sdk.ersdk.util.Utils;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.keystore.StandInKeyStore;

/**
 * The log job: every log the SDK writes goes to Realm, and the stored logs are posted to the log
 * server five at a time, then removed from Realm.
 */
@RunWith(RobolectricTestRunner.class)
public class ERLogManagerTest {
    private HttpServer server;
    /**
     * Synchronized because the server's handler adds to it on the server's own thread while the
     * test thread reads it.
     */
    private final List<JsonArray> posted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startLogServer() throws Exception {
        // Port 0 lets the system pick a free port, which the test later reads back through
        // getAddress to build the server URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/logsList", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                String json = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                // Only the "logsList" array of the JSON body is kept, one entry per request, so
                // posted.size() counts posts.
                posted.add(JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("logsList"));
            }
            // Every post gets a 200 with an empty JSON object, and closing the exchange ends the
            // response.
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopLogServer() {
        // A delay of zero stops the server at once, so the next test can start a fresh one.
        server.stop(0);
    }

    @Test
    public void storedLogsArePostedInBatchesOfFiveAndThenRemoved() throws Exception {
        StandInKeyStore.install();
        // Robolectric keeps the SDK's singletons between tests of one sandbox: start afresh.
        Field logManagerInstance = ERLogManager.class.getDeclaredField("sInstance");
        logManagerInstance.setAccessible(true);
        // Nulling the static field makes getInstance build a new manager for this test's SDK setup
        // instead of one from an earlier test.
        logManagerInstance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        ERAuth.getInstance().initialize(app);
        ERSDK sdk = ERSDK.Builder.with(app).build();
        sdk.endSession();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, String> configs = new HashMap<>();
        // All three server configs name the local server, so any request the session makes lands
        // there.
        configs.put("LogServer", url);
        configs.put("AppletServer", url);
        configs.put("UserServer", url);
        configs.put("ClientAppId", "client-1");
        sdk.setConfigs(configs);
        sdk.startSession("credential", "id-token", "TestApp/1.0");

        ERLogManager logManager = ERLogManager.getInstance();
        for (int i = 0; i < 4; i++) {
            logManager.insertLog(ERLogManager.OperationId.START_APPLET, new ERLogData(), null, false);
        }
        // Idling the main looper runs whatever work is queued; with only four logs nothing may
        // reach the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("four stored logs wait for a fifth", 0, posted.size());
        assertEquals(4, storedLogCount());

        logManager.insertLog(ERLogManager.OperationId.END_APPLET, new ERLogData(), "timeout", false);
        // Polls for up to ten seconds until a batch has arrived and Realm is empty, idling the
        // looper and sleeping 20 ms each round so work on other threads has time to finish.
        for (long end = System.currentTimeMillis() + 10_000;
             (posted.isEmpty() || storedLogCount() > 0) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // A log manager left by an earlier test of this sandbox may post the same batch again.
        assertFalse(posted.isEmpty());
        JsonArray batch = posted.get(0);
        assertEquals(5, batch.size());
        // The batch is the five oldest by their ISO date text; logs of one millisecond tie, so only
        // the contents are compared.
        int starts = 0;
        for (int i = 0; i < 5; i++) {
            JsonObject log = batch.get(i).getAsJsonObject();
            assertEquals("client-1", log.get("clientAppId").getAsString());
            // The four START_APPLET logs had a null error message and carry result true; the
            // END_APPLET log given "timeout" carries result false and that text as errmsg.
            if (log.get("operationId").getAsInt() == ERLogManager.OperationId.START_APPLET) {
                starts++;
                assertTrue(log.getAsJsonObject("logBody").get("result").getAsBoolean());
            } else {
                assertEquals(ERLogManager.OperationId.END_APPLET, log.get("operationId").getAsInt());
                assertFalse(log.getAsJsonObject("logBody").get("result").getAsBoolean());
                assertEquals("timeout", log.getAsJsonObject("logBody").get("errmsg").getAsString());
            }
        }
        // Four starts plus the one end log make up the batch of five.
        assertEquals(4, starts);
        assertEquals("posted logs leave Realm", 0, storedLogCount());
    }

    private static int storedLogCount() {
        // try-with-resources closes the Realm instance opened just for this count.
        try (Realm realm = Utils.getRealm()) {
            return realm.where(ERLogData.class).findAll().size();
        }
    }
}
