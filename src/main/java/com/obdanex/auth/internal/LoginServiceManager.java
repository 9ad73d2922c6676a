/*
 * Every server operation builds a fresh OkHttp client and a Retrofit LoginService against baseUrl,
 * adds a bearer token when one is given, and hands the Call to enqueue, which reports the body or
 * the failure to a Result. getUrlSync works differently: its caller blocks while a worker fetches
 * the URL set. The first good answer is cached in urlResult and pushed into ERAuth through
 * SDKSetConfig. The constructor starts that first fetch, so baseUrl has to be assigned before any
 * service is built. refreshToken adds a check on top of enqueue so callers only see complete token
 * sets.
 */
package com.obdanex.auth.internal;

import com.obdanex.auth.ERAuth;
import com.obdanex.auth.ERAuthError;
import com.obdanex.auth.ERAuthServerError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Client of the auth server (LoginService), based at the "Host" entry of the "ERAuth"
 * configuration. Like UserServiceManager, each call runs a blocking request on its own new
 * thread, so callbacks fire on that background thread.
 */
public class LoginServiceManager {
    /**
     * How long getUrlSync waits for the URL set, in seconds.
     */
    private static final long GET_URL_TIMEOUT = 30;

    private String baseUrl;
    /**
     * Null until a fetch succeeds with a result other than "error"; it is only read and written
     * inside the synchronized getUrlSync, so one instance never runs two fetches at once.
     */
    private GetUrlResult urlResult;

    /**
     * Starts fetching the URL set at once, so that the UI thread's first getUrlSync finds it.
     */
    public LoginServiceManager() {
        final JSONObject erAuthConfig = Configuration.getJSONObject("ERAuth");
        // Assigned before the thread below starts, because that thread's first step is getService,
        // which needs the base URL.
        baseUrl = erAuthConfig.optString("Host");
        // getUrlSync is synchronized, so a UI-thread call made while this fetch runs waits for it
        // and then returns the cached result instead of sending a second request.
        new Thread(() -> getUrlSync(erAuthConfig.optString("VendorId"), erAuthConfig.optString("AppName"))).start();
    }

    /**
     * A null token sends no Authorization header.
     */
    private LoginService getService(final String accessToken) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        if (accessToken != null) {
                            requestBuilder.addHeader("Authorization", "Bearer " + accessToken);
                        }
                        return chain.proceed(requestBuilder.build());
                    }
                })
                .build();

        // Retrofit parses the base URL here. One it can't parse, such as an empty Host, throws in
        // the calling thread before enqueue or the worker runs, so no callback is invoked.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        return retrofit.create(LoginService.class);
    }

    private static Map<String, String> appQuery(String vendorId, String appName) {
        Map<String, String> query = new HashMap<>();
        query.put("vendorId", vendorId);
        query.put("appName", appName);
        return query;
    }

    /**
     * What each call's callback receives: the response body, or the failure.
     */
    public interface Result<T> {
        void onSuccess(T result);
        void onFailure(Exception e);
    }

    /**
     * Runs the call on a new thread. Non-2xx responses fail with the server's error.
     */
    private static <T> void enqueue(final Call<T> call, final Result<T> callback) {
        // A new thread per request, with no pool or limit, so concurrent calls run in parallel and
        // their callbacks can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retrofit2.Response<T> response = call.execute();
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body());
                    } else {
                        callback.onFailure(ERAuthServerError.createException(response.errorBody()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        }).start();
    }

    /**
     * Returns the server URL set, or null when it can't be had. The first successful answer is
     * kept and handed to the SDK, so later calls (the WebViews ask on every navigation) answer
     * at once. The request itself runs on a worker thread while the caller, often the UI thread,
     * waits for it.
     */
    public synchronized GetUrlResult getUrlSync(String vendorId, String appName) {
        // Also true again after a failed or timed-out attempt, since failures are never cached;
        // the next call sends a fresh request.
        if (urlResult == null) {
            final Call<GetUrlResult> call = getService(null).getUrls(appQuery(vendorId, appName));
            FutureTask<GetUrlResult> task = new FutureTask<>(() -> {
                retrofit2.Response<GetUrlResult> response = call.execute();
                // A non-2xx response, an empty body, or a body whose result field is "error" all
                // end as null, which the caller treats as failure.
                GetUrlResult result = response.isSuccessful() ? response.body() : null;
                if (result == null || "error".equals(result.getResult())) {
                    return null;
                }
                return result;
            });
            new Thread(task).start();
            try {
                // Waits at most GET_URL_TIMEOUT (30) seconds. A timeout, an interruption or an
                // exception from the task body all land in the catch, which cancels the HTTP call
                // so the worker stops.
                urlResult = task.get(GET_URL_TIMEOUT, TimeUnit.SECONDS);
            } catch (Exception e) {
                call.cancel();
                return null;
            }
            if (urlResult == null) {
                return null;
            }
        }
        // Runs on every call, cached or not, so ERAuth is handed the URL set each time it asks.
        ERAuth.getInstance().SDKSetConfig(urlResult);
        return urlResult;
    }

    public void challengeWebToken(String token, String vendorId, String appName, final WebTokenCallback callback) {
        enqueue(getService(null).challengeWebToken(appQuery(vendorId, appName), token), callback);
    }

    public void changeEmail(String accessToken, String email, final ChangeEmailCallback callback) {
        enqueue(getService(accessToken).changeEmail(new ChangeEmailRequest(email)), callback);
    }

    public void changePassword(String accessToken, String oldPassword, String newPassword, final ChangePasswordCallback callback) {
        enqueue(getService(accessToken).changePassword(new ChangePasswordRequest(oldPassword, newPassword)), callback);
    }

    /**
     * A reply without new tokens fails, so the session is never updated with nulls.
     */
    public void refreshToken(String email, String refreshToken, final RefreshTokenCallback callback) {
        enqueue(getService(null).refreshToken(new RefreshTokenRequest(email, refreshToken)), new Result<RefreshTokenResult>() {
            @Override
            public void onSuccess(RefreshTokenResult result) {
                // Example: a 200 reply holding an access token but no ID token takes this branch
                // and fails, even though enqueue treated it as success.
                if (result == null || result.getAccessToken() == null || result.getIdToken() == null) {
                    ErrorDetail detail = result != null ? result.getErrorDetail() : null;
                    // The server's error detail message is preferred; without one the message is
                    // "refresh failed".
                    callback.onFailure(new ERAuthError(detail != null && detail.getMessage() != null ? detail.getMessage() : "refresh failed"));
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public void logout(String accessToken, String refreshToken, final LogoutCallback callback) {
        enqueue(getService(accessToken).logout(new LogoutRequest(refreshToken)), callback);
    }

    /**
     * Named aliases for each Result type, so callers implement a one-word interface; refreshToken
     * wraps its callback in a plain Result before enqueue.
     */
    public interface WebTokenCallback extends Result<WebTokenResult> {
    }

    public interface ChangeEmailCallback extends Result<ChangeEmailResult> {
    }

    public interface ChangePasswordCallback extends Result<ChangePasswordResult> {
    }

    public interface RefreshTokenCallback extends Result<RefreshTokenResult> {
    }

    public interface LogoutCallback extends Result<LogoutResult> {
    }
}
