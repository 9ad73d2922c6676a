/*
 * Declares the log server calls. postLogs sends one entry, with its metadata as query parameters
 * and its content as the JSON body. postLogsList sends a whole JSON request in one body.
 */
package com.obdanex.sdk.ersdk.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LogApiInterface {

    @Headers("Content-Type: application/json")
    @POST("/api/v1/logs")
    Single<ResponseBody> postLogs(
            @Header("User-Agent") String userId,
            @Query("clientAppId") String clientAppId,
            @Query("date") String date,
            @Query("operationId") int operationId,
            @Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Body JsonObject content);

    @Headers("Content-Type: application/json")
    @POST("/api/v1/logsList")
    Single<ResponseBody> postLogsList(@Body JsonObject req);
}
