/*
 * Reads the device's free applets, deletes one, fetches a vendor's store URL and requests
 * downloads of several applets. Calls returning a Response let the caller inspect the status. The
 * others decode the body and turn a non-2xx status into an error.
 */
package com.obdanex.sdk.ersdk.api;

import com.google.gson.JsonObject;
import com.obdanex.sdk.ersdk.api.model.ERAppletSuspendStatusList;
import com.obdanex.sdk.ersdk.api.model.ERMyAppletMetadataList;
import com.obdanex.sdk.ersdk.api.model.GetStoreUrlResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * User server endpoints, reached through ERApi.obdanexClient.
 */
public interface ObdanexApiInterface {

    @GET("/api/user/applet/free")
    @Headers("Content-Type: application/json")
    Single<ERMyAppletMetadataList> getMyAppletIds(@Query("deviceIds") String deviceIds);

    @HTTP(method = "DELETE", path = "/api/user/applet/free", hasBody = true)
    @Headers("Content-Type: application/json")
    Single<Response<ResponseBody>> deleteMyApplet(@Body JsonObject body);

    @GET("/api/user/applet/suspended")
    @Headers("Content-Type: application/json")
    Single<Response<ERAppletSuspendStatusList>> getMyAppletsSuspendStatus(@Header("Authorization") String authorization);

    @GET("/api/user/store/{vendorId}")
    @Headers("Content-Type: application/json")
    Single<GetStoreUrlResponse> getStoreUrl(@Path("vendorId") String vendorId);

    @POST("/api/store/download_multiple_applets")
    @Headers("Content-Type: application/json")
    Single<Response<ResponseBody>> forcedDownloadApplet(@Header("User-Agent") String bearer, @Body JsonObject body);

}
