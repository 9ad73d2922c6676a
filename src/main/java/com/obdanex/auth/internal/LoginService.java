/*
 * Declares the Retrofit endpoints of the login server, with paths resolved against the base URL of
 * the Retrofit instance that creates it. Request objects are sent as serialized bodies, and query
 * maps become URL query parameters.
 */
package com.obdanex.auth.internal;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LoginService {
  @POST("api/auth/changeEmail")
  Call<ChangeEmailResult> changeEmail(@Body ChangeEmailRequest request);

  @POST("api/auth/changePassword")
  Call<ChangePasswordResult> changePassword(@Body ChangePasswordRequest request);

  @POST("api/auth/refresh")
  Call<RefreshTokenResult> refreshToken(@Body RefreshTokenRequest request);

  /**
   * Unlike the other calls, this one sends the token as a form field while the extra parameters
   * travel in the query string.
   */
  @FormUrlEncoded
  @POST("api/auth/webtoken")
  Call<WebTokenResult> challengeWebToken(@QueryMap Map<String, String> query, @Field("token") String token);

  @POST("login/savestate")
  Call<SaveStateResult> saveState(@Body SaveStateRequest request);

  @GET("api/master/url")
  Call<GetUrlResult> getUrls(@QueryMap Map<String, String> query);

  @POST("api/auth/logout")
  Call<LogoutResult> logout(@Body LogoutRequest request);
}
