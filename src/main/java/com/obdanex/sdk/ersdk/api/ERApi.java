/*
 * Keeps four Retrofit clients, for the applet, block, user and log servers, in public static
 * fields that callers use directly. init watches the four server URL preferences. Once every URL
 * is non-empty and accepted by Retrofit, it rebuilds all four clients whenever any URL changes.
 * Every client shares one logging interceptor and one interceptor that supplies the Authorization
 * header. The fields start out null.
 */
package com.obdanex.sdk.ersdk.api;

import android.text.TextUtils;

import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class ERApi {

    public static ERApiInterface client;
    public static BlockApiInterface blockClient;
    public static LogApiInterface logClient;
    public static ObdanexApiInterface obdanexClient;

    /**
     * Starts as an already-disposed Disposable rather than null, so init's first call can test it
     * safely.
     */
    private static Disposable configDisposable = Disposables.disposed();

    /**
     * Synchronized on the class, so two rebuilds never interleave. The fields are assigned in the
     * order applet, block, user, log. If a later baseUrl throws, the earlier fields already hold
     * the new clients and the later ones keep the old.
     */
    private static synchronized void createRetrofit(String appletServerUrl, String blockServerUrl, String userServerUrl, String logServerUrl) {

        // Interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Timber.tag("OkHttp").d(message));

        // At level NONE nothing is logged, but raising it here logs all four clients. It is added
        // before the Authorization interceptor, so it never sees that added header.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // applet client

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(oAuthHeaderInterceptor)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS).build();

        // baseUrl throws IllegalArgumentException for a malformed URL or for a path not ending in
        // '/'. Endpoint paths start with '/', so they resolve from the host root and drop any path
        // in the base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(appletServerUrl)
                .addConverterFactory(GsonConverterFactory.create(Utils.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        client = retrofit.create(ERApiInterface.class);

        // block client

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(oAuthHeaderInterceptor)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS).build();

        retrofit = new Retrofit.Builder()
                .baseUrl(blockServerUrl)
                .addConverterFactory(GsonConverterFactory.create(Utils.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        blockClient = retrofit.create(BlockApiInterface.class);

        // user client

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(oAuthHeaderInterceptor)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS).build();

        retrofit = new Retrofit.Builder()
                .baseUrl(userServerUrl)
                .addConverterFactory(GsonConverterFactory.create(Utils.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        obdanexClient = retrofit.create(ObdanexApiInterface.class);

        // log client

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(oAuthHeaderInterceptor)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS).build();

        retrofit = new Retrofit.Builder()
                .baseUrl(logServerUrl)
                .addConverterFactory(GsonConverterFactory.create(Utils.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        logClient = retrofit.create(LogApiInterface.class);
    }

    public static void init() {
        // Disposing the old subscription stops repeated init calls from leaving two chains that
        // both rebuild the clients.
        if (!configDisposable.isDisposed()) {
            configDisposable.dispose();
        }

        // combineLatest waits until all four streams have emitted. After that, each emission from
        // any stream passes the latest four URLs, so changing one URL rebuilds all four clients.
        configDisposable = Flowable.combineLatest(ERPrefs.appletServer.share(), ERPrefs.blockServer.share(), ERPrefs.userServer.share(), ERPrefs.logServer.share(),
                (appletServerUrl, blockServerUrl, userServerUrl, logServerUrl) -> {
                    if (TextUtils.isEmpty(appletServerUrl)
                            || TextUtils.isEmpty(blockServerUrl)
                            || TextUtils.isEmpty(userServerUrl)
                            || TextUtils.isEmpty(logServerUrl)) {
                        return false;
                    }

                    // A rejected URL is logged and the combiner returns false, instead of throwing
                    // an error that would end the stream.
                    try {
                        createRetrofit(appletServerUrl, blockServerUrl, userServerUrl, logServerUrl);
                    } catch (IllegalArgumentException e) {
                        Timber.e(e, "invalid server url");
                        return false;
                    }
                    return true;
                }).subscribe(urlCreated -> {
        });
    }

    /**
     * Runs on every request of all four clients. A caller-set Authorization header, like the one
     * getCreateOwnAppletsSuspendStatus passes, is kept. A missing or empty header is filled from
     * the stored login credential.
     */
    private static final Interceptor oAuthHeaderInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder req;
            if (TextUtils.isEmpty(chain.request().header("Authorization"))) {
                String credential = ERPrefs.loginUserDataPreference.get().getCredential();
                // The request is not sent, and the caller's Single receives this IOException as
                // its error.
                if (credential == null) {
                    throw new IOException("no credential");
                }

                req = chain.request().newBuilder().header("Authorization", credential);
            } else {
                req = chain.request().newBuilder();
            }

            return chain.proceed(req.build());
        }
    };
}
