/*
 * Builds a fresh SDK for each test against a local CloudServer and gives the tests blocking
 * helpers around it. The constructor's order matters: it installs the key store, binds the server,
 * clears singletons left by earlier tests, empties Realm, then initializes ERAuth before building
 * ERSDK. restart() repeats only the singleton reset and the two initializations, so Realm, the key
 * store and the server carry over. The await and call helpers turn the SDK's main-thread callbacks
 * into plain return values by pumping the main looper until a value or an error arrives. login()
 * drives the whole web-login round trip over HTTP and returns the signed-in token.
 */
package com.obdanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.obdanex.auth.ERAuth;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.auth.IERAuthChallengeCallback;
import com.obdanex.auth.IERAuthWebLoginCallback;
import com.obdanex.auth.internal.IdentityUserPool;
import com.obdanex.sdk.ersdk.ERSDK;
import com.obdanex.sdk.ersdk.core.log.ERLogManager;
import com.obdanex.sdk.ersdk.util.Utils;

import io.realm.Realm;

import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.cloud.CloudServer;
import standin.keystore.StandInKeyStore;

/**
 * Starts the cloud stand-in on the port that res/raw/erconfiguration names, sets the SDK up as
 * the app does (ERAuth.initialize, then ERSDK.Builder with the app's block executors) and signs
 * in through the web login.
 */
public final class SdkTestHost {
    /**
     * Started before the SDK exists so that its URLs can be reached during setup; stop() shuts it
     * down.
     */
    public final CloudServer cloud;
    /**
     * Not final because restart() replaces it with a newly built instance.
     */
    public ERSDK sdk;
    public final Application app;

    private SdkTestHost() throws Exception {
        // Installed before ERAuth.initialize runs, so the login that ERAuth stores has a key store
        // to go into, and restart() can later find it there.
        StandInKeyStore.install();
        cloud = startCloud();
        app = RuntimeEnvironment.getApplication();
        // Singletons surviving from an earlier test in the same sandbox would otherwise still hold
        // that test's login.
        resetSingletons();
        // Realm.init has to come first, because clearRealm opens a Realm through Utils.getRealm.
        Realm.init(app);
        clearRealm();
        ERAuth.getInstance().initialize(app);
        sdk = ERSDK.Builder.with(app).includeBlockExecutorPackageName(ObdanexSDKConfig.pieceCorePackageName).build();
    }

    /**
     * The port is the one the configuration names; another test run may still hold it a while.
     */
    public static CloudServer startCloud() throws Exception {
        // The deadline is 120 seconds and retries come every 500 ms, so a busy port gets roughly
        // 240 tries before the last BindException is rethrown. Any other exception from start is
        // thrown at once.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (true) {
            try {
                return CloudServer.start(CloudServer.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.nanoTime() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * Empties the SDK's Realm (the stored applets), which outlives a test's Application.
     */
    public static void clearRealm() {
        // try-with-resources closes the Realm after the commit, and deleteAll runs inside the
        // transaction that Realm requires for writes.
        try (Realm realm = Utils.getRealm()) {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();
        }
    }

    /**
     * A new start of the app on the same phone: the stored data stays.
     */
    public void restart() throws Exception {
        // Nothing here clears Realm, the key store or the server, so the applets and the login
        // from before the restart stay available.
        resetSingletons();
        ERAuth.getInstance().initialize(app); // finds the stored login
        sdk = ERSDK.Builder.with(app).includeBlockExecutorPackageName(ObdanexSDKConfig.pieceCorePackageName).build();
    }

    public static SdkTestHost start() throws Exception {
        return new SdkTestHost();
    }

    /**
     * Also signs the SDK out of this process's singletons, so that later tests start afresh.
     */
    public void stop() throws Exception {
        // The server is stopped first, then the singletons are reset, so the next start() sees
        // neither a bound port nor a lingering login.
        cloud.stop();
        resetSingletons();
    }

    /**
     * Robolectric keeps the SDK's singletons between the tests of one sandbox.
     */
    private static void resetSingletons() throws Exception {
        // Each field is set to null, so the next access finds no instance left over from an
        // earlier test.
        setStatic(IdentityUserPool.class, "currentUser", null);
        setStatic(ERAuth.class, "instance", null);
        setStatic(ERLogManager.class, "sInstance", null);
    }

    /**
     * getDeclaredField finds only fields declared on that exact class. If a field is renamed,
     * NoSuchFieldException propagates out of the test's setup.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds (the SDK answers on the main thread).
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is 20 seconds. The condition is tested before any idling, so a condition
        // that already holds returns at once.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs the callbacks queued on the main thread; the 10 ms sleep gives the HTTP
            // threads time to progress between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of ending the wait quietly.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for a callback's value; fails with the callback's error.
     */
    public static <T> T await(AtomicReference<T> value, AtomicReference<? extends Throwable> error) {
        // A callback that delivers null as its value never satisfies this wait and runs into the
        // timeout. When both a value and an error are set, the error wins.
        await(() -> value.get() != null || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return value.get();
    }

    /**
     * An SDK call that answers through a callback: start hands the callback's value to the first
     * consumer, its error to the second. Waits for the value; fails with the error.
     */
    public interface Call<T> {
        void start(Consumer<T> value, Consumer<Exception> error);
    }

    /**
     * The method references fill the two references. The callbacks are normally run by the looper
     * that await drives, not inside start.
     */
    public static <T> T call(Call<T> call) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        call.start(value::set, error::set);
        return await(value, error);
    }

    /**
     * A request to the cloud stand-in, as a web page or another device would make it.
     */
    public int status(String method, String path, String authorization, String body) throws Exception {
        // Callers pass paths without a leading slash, such as "api/user/profile", which are
        // appended straight to baseUrl().
        HttpURLConnection connection = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authorization);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode returns 4xx and 5xx codes instead of throwing, which is why tests can
        // assert 401 or 404.
        return connection.getResponseCode();
    }

    /**
     * The web login: the SDK gives the login page's URL, the user signs in there (the form's
     * POST), the page redirects to the app's scheme, and the app hands that URI back.
     */
    public ERAuthToken login(String email) throws Exception {
        // openUrl hands back the login page's URL, which still carries the query parameters the
        // form has to echo.
        Uri loginPage = call((page, error) -> ERAuth.getInstance().startWebLogin(null, new IERAuthWebLoginCallback() {
            @Override
            public void openUrl(Uri endpoint) {
                page.accept(endpoint);
            }

            @Override
            public void onError(Exception exception) {
                error.accept(exception);
            }
        }));

        // Each query parameter of the page is posted back URL-encoded along with the email. For
        // example, a page URL ending in ?state=abc gives the form
        // "email=taro%40example.jp&state=abc".
        StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(email, "UTF-8"));
        for (String name : loginPage.getQueryParameterNames()) {
            form.append('&').append(name).append('=').append(URLEncoder.encode(loginPage.getQueryParameter(name), "UTF-8"));
        }
        // The form is posted to the page's own address with the query left off, because the
        // parameters now travel in the body.
        HttpURLConnection connection = (HttpURLConnection) new URL(loginPage.getScheme() + "://"
                + loginPage.getEncodedAuthority() + loginPage.getPath()).openConnection();
        // The redirect points at the app's scheme, which HttpURLConnection can't open, so it is
        // read from the Location header instead of being followed.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request. Its value is not checked, because only the
        // Location header is needed.
        connection.getResponseCode();
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));

        // The redirect URI is handed to ERAuth just as the app hands back the URI it received, and
        // the token arrives through the challenge callback.
        return call((token, error) -> ERAuth.getInstance().challengeAuthByWebLogin(redirect, new IERAuthChallengeCallback() {
            @Override
            public void onSuccess(ERAuthToken result) {
                token.accept(result);
            }

            @Override
            public void onError(Exception exception) {
                error.accept(exception);
            }
        }));
    }
}
