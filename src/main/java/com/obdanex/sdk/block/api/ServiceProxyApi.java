/*
 * Sends block requests as authenticated JSON POSTs to a service proxy at a caller-supplied
 * absolute URL, using Retrofit with Gson and RxJava2. init() subscribes to the stored server
 * setting and rebuilds the shared static client each time it emits, so callers must call init()
 * and wait for that first emission before using client. Each outgoing call passes through an
 * interceptor that reads the stored login data at send time and adds User-Agent and Authorization
 * headers, failing the call if either is empty. Requests are nested objects put together with
 * builders, and Gson turns each field name into the matching JSON key.
 */
package com.obdanex.sdk.block.api;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.ToString;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

import timber.log.Timber;

public class ServiceProxyApi {

    /**
     * Null until the init() subscription first emits; each later emission swaps in a new instance,
     * and a reference a caller already holds keeps pointing to the old one.
     */
    public static ServiceProxyApiInterface client;
    /**
     * Starts in the disposed state, so the first init() has nothing to dispose.
     */
    private static Disposable configDisposable = Disposables.disposed();

    /**
     * Both values are read from preferences on every request rather than once when the client is
     * built, so a new login takes effect without a rebuild. Throwing IOException stops the request
     * before it is sent, and the returned Single fails instead.
     */
    private static final Interceptor oAuthHeaderInterceptor = chain -> {
        String riUserAgent = ERPrefs.loginUserDataPreference.get().getUserAgent();
        String idToken = ERPrefs.loginUserDataPreference.get().getIdToken();
        if (TextUtils.isEmpty(idToken) || TextUtils.isEmpty(riUserAgent)) {
            throw new IOException("no idToken");
        } else {
            // header() replaces any existing value of the same name rather than adding a second
            // header.
            Request request = chain.request().newBuilder()
                    .header("User-Agent", riUserAgent)
                    .header("Authorization", idToken)
                    .build();
            return chain.proceed(request);
        }
    };

    /**
     * Wrapping the body in Response means a non-2xx reply still succeeds with its status code
     * readable; the Single fails only on I/O errors, including the missing-token IOException.
     */
    public interface ServiceProxyApiInterface {
        @Headers("Content-Type: application/json")
        @POST
        Single<Response<ServiceProxyResponse>> postServiceProxyWithRequestObject(@Url String url,
                                                                                  @Body ServiceProxyRequest request);
    }

    /**
     * All constructors are package-private, so code in other packages must use the builders; the
     * names of the four fields at the end become the top-level JSON keys.
     */
    @ToString
    public static class ServiceProxyRequest {

        @ToString
        public static class PieceData {
            String iiideaId;
            String id;
            String osType;
            String version;
            String type;
            String sdkVersion;
            JsonObject title;
            JsonObject input;
            JsonObject output;


            /**
             * Stores its arguments as given; the JsonObject references are shared with the caller,
             * not copied.
             */
            PieceData(String iiideaId, String id, String osType, String version, String type, String sdkVersion, JsonObject title, JsonObject input, JsonObject output) {
                this.iiideaId = iiideaId;
                this.id = id;
                this.osType = osType;
                this.version = version;
                this.type = type;
                this.sdkVersion = sdkVersion;
                this.title = title;
                this.input = input;
                this.output = output;
            }

            public static PieceDataBuilder builder() {
                return new PieceDataBuilder();
            }

            @ToString
            public static class PieceDataBuilder {
                private String iiideaId;
                private String id;
                private String osType;
                private String version;
                private String type;
                private String sdkVersion;
                private JsonObject title;
                private JsonObject input;
                private JsonObject output;

                PieceDataBuilder() {

                }

                /**
                 * Any setter left uncalled passes null. Reusing the builder yields separate
                 * PieceData objects that share the same JsonObject instances.
                 */
                public PieceData build() {
                    return new PieceData(this.iiideaId, this.id, this.osType, this.version, this.type, this.sdkVersion, this.title, this.input, this.output);
                }

                public PieceDataBuilder iiideaId(String iiideaId) {
                    this.iiideaId = iiideaId;
                    return this;
                }

                public PieceDataBuilder id(String id) {
                    this.id = id;
                    return this;
                }

                public PieceDataBuilder osType(String osType) {
                    this.osType = osType;
                    return this;
                }

                public PieceDataBuilder version(String version) {
                    this.version = version;
                    return this;
                }

                public PieceDataBuilder type(String type) {
                    this.type = type;
                    return this;
                }

                public PieceDataBuilder sdkVersion(String sdkVersion) {
                    this.sdkVersion = sdkVersion;
                    return this;
                }

                public PieceDataBuilder title(JsonObject title) {
                    this.title = title;
                    return this;
                }

                public PieceDataBuilder input(JsonObject input) {
                    this.input = input;
                    return this;
                }

                public PieceDataBuilder output(JsonObject output) {
                    this.output = output;
                    return this;
                }
            }
        }

        @ToString
        public static class UserData {
            /**
             * Every field is a plain String, so the caller decides the date format; this class
             * neither checks nor converts it.
             */
            String date;
            String languageCode;
            String countryCode;
            String uuid;
            String userAgent;
            String credential;

            UserData(String date, String languageCode, String countryCode, String uuid, String userAgent, String credential) {
                this.date = date;
                this.languageCode = languageCode;
                this.countryCode = countryCode;
                this.uuid = uuid;
                this.userAgent = userAgent;
                this.credential = credential;
            }

            public static UserDataBuilder builder() {
                return new UserDataBuilder();
            }

            @ToString
            public static class UserDataBuilder {
                private String date;
                private String languageCode;
                private String countryCode;
                private String uuid;
                private String userAgent;
                private String credential;

                UserDataBuilder() {

                }

                /**
                 * Builds a new UserData from whatever has been set so far; unset fields stay null.
                 */
                public UserData build() {
                    return new UserData(this.date, this.languageCode, this.countryCode, this.uuid, this.userAgent, this.credential);
                }

                public UserDataBuilder date(String date) {
                    this.date = date;
                    return this;
                }

                public UserDataBuilder languageCode(String languageCode) {
                    this.languageCode = languageCode;
                    return this;
                }

                public UserDataBuilder countryCode(String countryCode) {
                    this.countryCode = countryCode;
                    return this;
                }

                public UserDataBuilder uuid(String uuid) {
                    this.uuid = uuid;
                    return this;
                }

                public UserDataBuilder userAgent(String userAgent) {
                    this.userAgent = userAgent;
                    return this;
                }

                public UserDataBuilder credential(String credential) {
                    this.credential = credential;
                    return this;
                }
            }
        }

        @ToString
        public static class Properties {
            /**
             * Unlike the other parts these fields are public, so code outside the package can read
             * or change them after build().
             */
            public JsonObject parameters;
            public JsonObject preferences;
            public JsonObject input;

            Properties(JsonObject parameters, JsonObject preferences, JsonObject input) {
                this.parameters = parameters;
                this.preferences = preferences;
                this.input = input;
            }

            public static PropertiesBuilder builder() {
                return new PropertiesBuilder();
            }

            @ToString
            public static class PropertiesBuilder {
                private JsonObject parameters;
                private JsonObject preferences;
                private JsonObject input;

                PropertiesBuilder() {

                }

                /**
                 * Builds a new Properties from the current values; fields left unset stay null.
                 */
                public Properties build() {
                    return new Properties(this.parameters, this.preferences, this.input);
                }

                public PropertiesBuilder parameters(JsonObject parameters) {
                    this.parameters = parameters;
                    return this;
                }

                public PropertiesBuilder preferences(JsonObject preferences) {
                    this.preferences = preferences;
                    return this;
                }

                public PropertiesBuilder input(JsonObject input) {
                    this.input = input;
                    return this;
                }
            }
        }

        /**
         * The builder fills these four fields, and their names become the JSON keys the server
         * receives.
         */
        String serviceProxy;
        UserData userData;
        PieceData pieceData;
        Properties properties;

        ServiceProxyRequest(String serviceProxy, UserData userData, PieceData pieceData, Properties properties) {
            this.serviceProxy = serviceProxy;
            this.userData = userData;
            this.pieceData = pieceData;
            this.properties = properties;
        }

        public static ServiceProxyRequestBuilder builder() {
            return new ServiceProxyRequestBuilder();
        }

        @ToString
        public static class ServiceProxyRequestBuilder {
            private String serviceProxy;
            private UserData userData;
            private PieceData pieceData;
            private Properties properties;

            ServiceProxyRequestBuilder() {

            }

            /**
             * Passes the nested objects by reference, so changing a UserData, PieceData or
             * Properties after this call also changes the request.
             */
            public ServiceProxyRequest build() {
                return new ServiceProxyRequest(this.serviceProxy, this.userData, this.pieceData, this.properties);
            }

            public ServiceProxyRequestBuilder serviceProxy(String serviceProxy) {
                this.serviceProxy = serviceProxy;
                return this;
            }

            public ServiceProxyRequestBuilder userData(UserData userData) {
                this.userData = userData;
                return this;
            }

            public ServiceProxyRequestBuilder pieceData(PieceData pieceData) {
                this.pieceData = pieceData;
                return this;
            }

            public ServiceProxyRequestBuilder properties(Properties properties) {
                this.properties = properties;
                return this;
            }
        }
    }

    @ToString
    public static class ServiceProxyResponse {
        /**
         * Gson fills both fields from the JSON reply; a key missing from the reply leaves status
         * at 0 and body null.
         */
        public int status;

        public JsonObject body;
    }

    /**
     * Each call builds a fresh OkHttpClient with its own connection pool; nothing here closes the
     * pool of the client it replaces.
     */
    private static ServiceProxyApiInterface createRetrofit() {

        // logging interceptor, kept with logging turned off
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(message -> Timber.tag("OkHttp").d(message));
        // Interceptors run in the order they are added, so this logger sees the request before the
        // auth interceptor adds its headers. Each timeout below is 60 * 1000 ms, which is 60
        // seconds.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Http Client - add logging Interceptor, auth header interceptor
        OkHttpClient httpClient = new OkHttpClient.Builder()
                // add logging interceptor
                .addInterceptor(logger)
                // add additional header interceptor
                .addInterceptor(oAuthHeaderInterceptor)
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .build();

        // The Gson from Utils.createGson() serialises ServiceProxyRequest and parses
        // ServiceProxyResponse, and the RxJava2 adapter is what lets the interface method return a
        // Single.
        Retrofit retrofit = new Retrofit.Builder()
                // "baseUrl" is not used because "postServiceProxyWithRequestObject" method takes URL paramter includes baseUrl
                .baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create(Utils.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
        // Retrofit builds the implementation of the interface at run time from its annotations.
        return retrofit.create(ServiceProxyApiInterface.class);
    }

    /**
     * Disposing the previous subscription first keeps repeated init() calls from stacking
     * subscriptions that would each rebuild the client.
     */
    public static void init() {
        if (!configDisposable.isDisposed()) {
            configDisposable.dispose();
        }
        // The emitted config value is ignored: any emission only triggers a rebuild, and client is
        // assigned on whatever thread the subscription delivers on.
        configDisposable = ERPrefs.serviceProxyServer.share()
                .subscribe(config -> {
                    client = createRetrofit();
                });
    }
}
