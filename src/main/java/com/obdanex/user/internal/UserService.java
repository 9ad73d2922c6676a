/*
 * Declares the user endpoints as Retrofit calls; each method returns a Call that does nothing
 * until the caller executes it.
 */
package com.obdanex.user.internal;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface UserService {
    @GET("/api/user/profile")
    Call<GetUserProfileResult> getUserProfile();

    @PUT("/api/user/profile")
    Call<SetUserProfileResult> setUserProfile(@Body SetUserProfileRequest params);

    @POST("/api/user/profile/device")
    Call<RegisterUserDeviceResult> registerUserDevice(@Body RegisterUserDeviceRequest params);

    @HTTP(method = "DELETE", path = "/api/user/profile/device", hasBody = true)
    Call<RemoveUserDeviceResult> removeUserDevice(@Body RemoveUserDeviceRequest params);
}
