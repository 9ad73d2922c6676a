/*
 * Sends the profile and device requests to the host named under the ERAuth configuration and
 * reports each outcome through a callback. Each public method builds its request body on the
 * caller's thread, then starts a new thread that creates a client carrying the access token and
 * runs the call synchronously. A 2xx response passes its parsed body to onSuccess; any other
 * status becomes an exception built from the error body, and thrown exceptions also go to
 * onFailure, so callbacks run on that worker thread.
 */
package com.obdanex.user.internal;

import com.obdanex.auth.ERAuthServerError;
import com.obdanex.auth.internal.Configuration;
import com.obdanex.user.ERUserProfile;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class UserServiceManager {
    /**
     * Read once at construction, so later configuration changes don't reach an existing manager.
     */
    private String baseUrl;

    public UserServiceManager() {
        JSONObject erAuthConfig = Configuration.getJSONObject("ERAuth");
        baseUrl = erAuthConfig.optString("Host");
    }

    /**
     * A new client is built per request so the token is fixed inside its interceptor; a null token
     * sends the request without an Authorization header.
     */
    private UserService getService(final String accessToken) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request.Builder requestBuilder = chain.request().newBuilder();
                        if(accessToken != null) {
                            requestBuilder.addHeader("Authorization", "Bearer " + accessToken);
                        }

                        return chain.proceed(requestBuilder.build());
                    }
                })
                .build();

        // An empty or malformed Host makes this builder throw inside the worker thread's try
        // block, so the error reaches onFailure rather than the caller.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        return retrofit.create(UserService.class);
    }

    public void getUserProfile(final String accessToken, final GetUserProfileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks until the response arrives, hence the separate thread; a
                    // 204 or 205 status gives a null body, which is passed to onSuccess.
                    retrofit2.Response<GetUserProfileResult> response = getService(accessToken).getUserProfile().execute();
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body());
                    } else {
                        // Retrofit does not throw on a non-2xx status; the raw error body is
                        // converted into an exception and delivered instead.
                        callback.onFailure(ERAuthServerError.createException(response.errorBody()));
                    }
                } catch (Exception e) {
                    // Catches network and JSON conversion failures, and also anything thrown by
                    // onSuccess, in which case the same callback then receives onFailure as well.
                    callback.onFailure(e);
                }
            }
        }).start();
    }

    public void setUserProfile(final String accessToken, final ERUserProfile requestedUserProfile, final SetUserProfileCallback callback) {
        // Built before the thread starts, so anything the conversion throws, such as from birthday
        // formatting, reaches the caller directly instead of the callback.
        final SetUserProfileRequest params = new SetUserProfileRequest(requestedUserProfile);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retrofit2.Response<SetUserProfileResult> response = getService(accessToken).setUserProfile(params).execute();
                    if(response.isSuccessful()) {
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

    public void registerUserDevice(final String accessToken, final String vendorId, final String deviceId, final RegisterUserDeviceCallback callback) {
        // Created on the caller's thread, as with the profile request, so its constructor's
        // failures are not routed to the callback.
        final RegisterUserDeviceRequest params = new RegisterUserDeviceRequest(vendorId, deviceId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retrofit2.Response<RegisterUserDeviceResult> response = getService(accessToken).registerUserDevice(params).execute();
                    if(response.isSuccessful()) {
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

    public void removeUserDevice(final String accessToken, final String vendorId, final String deviceId, final RemoveUserDeviceCallback callback) {
        // Same flow as registration, with the identifiers carried in a DELETE body.
        final RemoveUserDeviceRequest params = new RemoveUserDeviceRequest(vendorId, deviceId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    retrofit2.Response<RemoveUserDeviceResult> response = getService(accessToken).removeUserDevice(params).execute();
                    if(response.isSuccessful()) {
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
     * Implementations are invoked on a background thread, so work tied to another thread must be
     * handed off by the implementation.
     */
    public interface GetUserProfileCallback {
        void onSuccess(GetUserProfileResult result);
        void onFailure(Exception e);
    }

    public interface SetUserProfileCallback {
        void onSuccess(SetUserProfileResult result);
        void onFailure(Exception e);
    }

    public interface RegisterUserDeviceCallback {
        void onSuccess(RegisterUserDeviceResult result);
        void onFailure(Exception e);
    }

    public interface RemoveUserDeviceCallback {
        void onSuccess(RemoveUserDeviceResult result);
        void onFailure(Exception e);
    }
}
