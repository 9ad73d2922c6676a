/*
 * Declares the applet server calls that ERApi builds on the applet server URL. getApplet and the
 * suspend-status call return a Response, so callers read the status. getCreateOwnApplets yields
 * only the decoded list, so any non-2xx status arrives as an error.
 */
package com.obdanex.sdk.ersdk.api;

import com.obdanex.sdk.ersdk.ERAppletMetadata;
import com.obdanex.sdk.ersdk.api.model.ERAppletSuspendStatusList;
import com.obdanex.sdk.ersdk.api.model.ERCreatedAppletMetadataList;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ERApiInterface {

    @GET("/api/applets/{appletId}")
    @Headers("Content-Type: application/json")
    Single<Response<ERAppletMetadata>> getApplet(@Path("appletId") String appletId, @Query("deviceId") String deviceId, @Query("osType") String osType);

    @GET("/api/createownapplets")
    @Headers("Content-Type: application/json")
    Single<ERCreatedAppletMetadataList> getCreateOwnApplets();

    @GET("/api/suspendCreateownapplets")
    @Headers("Content-Type: application/json")
    Single<Response<ERAppletSuspendStatusList>> getCreateOwnAppletsSuspendStatus(@Header("Authorization") String authorization);
}
