/*
 * Retrofit endpoint that fetches the news renewal-date JSON for one app name as an RxJava Single.
 */
package com.obdanex.sdk.ersdk.news;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface NewsInterface {
    @Headers({"Content-Type: application/json"})
    @GET("/json/renewal_date_{appName}.json")
    Single<NewsUpdatedDate> getRenewalDate(@Path("appName") String appName);
}
