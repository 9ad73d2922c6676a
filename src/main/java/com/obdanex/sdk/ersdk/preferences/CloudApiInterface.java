/*
 * Retrofit calls for the client auth info resource: POST and PUT send a request body, and GET
 * reads it back. Each call takes User-Agent and Authorization headers plus blockId and uuid query
 * parameters, and returns a raw ResponseBody Call, so callers parse the JSON themselves.
 */
package com.obdanex.sdk.ersdk.preferences;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface CloudApiInterface
{
    @Headers("accept:application/json")
    @POST("api/clientAuthInfo")
    Call<ResponseBody> postClientAuthInfo(@Header("User-Agent") String UserAgent
            , @Header("Authorization") String Authorization
            , @Query("blockId") String blockId
            , @Query("uuid") String uuid
            , @Body RequestBody body);

    @Headers("accept:application/json")
    @PUT("api/clientAuthInfo")
    Call<ResponseBody> putClientAuthInfo(@Header("User-Agent") String UserAgent
            , @Header("Authorization") String Authorization
            , @Query("blockId") String blockId
            , @Query("uuid") String uuid
            , @Body RequestBody body);

    /**
     * The leading slash makes Retrofit resolve this path from the host root. The POST and PUT
     * paths have no leading slash, so they resolve under the base URL's path.
     */
    @Headers({"Content-Type: application/json"})
    @GET("/api/clientAuthInfo")
    Call<ResponseBody> getClientAuthInfo(@Header("User-Agent") String UserAgent
            , @Header("Authorization") String Authorization
            , @Query("blockId") String blockId
            , @Query("uuid") String uuid);
}
