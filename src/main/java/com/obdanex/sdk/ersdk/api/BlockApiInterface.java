/*
 * Declares the block server calls as a Retrofit service, which ERApi builds on the block server
 * URL. getBlock returns only the body, so a non-2xx status reaches subscribers as an error. The
 * three client calls wrap the body in a Response, so callers check the status themselves.
 */
package com.obdanex.sdk.ersdk.api;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BlockApiInterface {

    @GET("/api/blocks/{blockId}")
    @Headers("Content-Type: application/json")
    Single<ResponseBody> getBlock(@Path("blockId") String blockId);

    @POST("/api/clientToken")
    @Headers("Content-Type: application/json")
    Single<Response<ResponseBody>> getClientToken(@Header("User-Agent") String bearer);

    @GET("/api/clientAuthInfo")
    @Headers("Content-Type: application/json")
    Single<Response<ResponseBody>> getClientAuthInfo(@Header("User-Agent") String bearer, @Query("blockId") String blockId, @Query("uuid") String uuid);

    @DELETE("/api/clientAuthInfo")
    @Headers("Content-Type: application/json")
    Single<Response<ResponseBody>> deleteClientAuthInfo(@Header("User-Agent") String bearer, @Query("blockId") String blockId, @Query("uuid") String uuid);

}
