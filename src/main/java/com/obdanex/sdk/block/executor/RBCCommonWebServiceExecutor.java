/*
 * Executes a service-proxy block. It checks the block JSON, refreshes the login token, builds one
 * request from the user, block and property data, posts it to the configured proxy server, and
 * reports the decoded reply or an ERError through the completion. The request parameters come from
 * one of three places: a location stored in the preferences, a default location carried in the
 * block, or the device's location at the accuracy each listed parameter names.
 * createServiceProxyObject must run before getPreferenceLocation, because it sets the shared
 * locationDefault field that getPreferenceLocation reads. Completions that follow the token
 * refresh are delivered on the Android main thread.
 */
package com.obdanex.sdk.block.executor;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.LocationRequest;
import com.google.common.base.Optional;
import com.google.gson.JsonObject;
import com.patloew.rxlocation.RxLocation;
import com.obdanex.sdk.block.api.ServiceProxyApi;
import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.ERError.ERErrorCode;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.core.UserData;
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor;
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor;
import com.obdanex.sdk.ersdk.util.ERPermissionManager;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.Builder;
import lombok.ToString;
import timber.log.Timber;

public class RBCCommonWebServiceExecutor implements ERServiceBlockExecutor, ERActionBlockExecutor {

    /**
     * Held weakly so the executor does not keep the Context alive. Every location and permission
     * call reads it through get().
     */
    private WeakReference<Context> mContext;

    /**
     * Holds the block's "x-location-default" coordinates: index 0 is latitude and index 1 is
     * longitude. Each createServiceProxyObject call resets it, and getPreferenceLocation reads it,
     * so it always reflects the most recently parsed block.
     */
    private JSONArray locationDefault;

    /**
     * ServiceProxyApi is initialised here, before execute posts anything through
     * ServiceProxyApi.client.
     */
    public RBCCommonWebServiceExecutor(Context context) {
        ServiceProxyApi.init();
        mContext = new WeakReference<>(context);
    }

    /**
     * Resolves the first location fix at the given LocationRequest priority into {"location":
     * {latitude, longitude, altitude, verticalAccuracy, horizontalAccuracy, speed, head}}. If no
     * fix arrives within 10 seconds, the Single fails with FAILED_TO_GET_CURRENT_LOCATION, and
     * execute reports that error to the completion.
     */
    private Single<JsonObject> createLocationProperties(int priority) {
        return ServiceBlockHelper.getLocationFirst(new RxLocation(mContext.get()), priority)
                .map(Optional::of)
                .timeout(10, TimeUnit.SECONDS, e -> {
                    Timber.w("cannot get location: timeout!");

                    // error
                    e.onError(ERError.create(ERErrorCode.ER_ERROR_CODE_FAILED_TO_GET_CURRENT_LOCATION));
                })
                .map(optional -> {
                    if (optional.isPresent()) {
                        // available location
                        Location location = optional.get();

                        // verticalAccuracy is always sent as 0.0 and head carries the bearing.
                        // Utils.convertFromObject turns this builder object into JSON in the next
                        // step.
                        return LocationParameter.builder()
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude())
                                .altitude(location.getAltitude())
                                .verticalAccuracy(0.0F)
                                .horizontalAccuracy(location.getAccuracy())
                                .speed(location.getSpeed())
                                .head(location.getBearing())
                                .build();
                    } else {
                        // no location available
                        return new JsonObject();
                    }
                })
                .map(Utils::convertFromObject)
                .map(element -> {
                    // wrap with "location" object
                    JsonObject location = new JsonObject();
                    // Example: a fix at 35.6, 139.7 ends up as {"location": {"latitude": 35.6,
                    // "longitude": 139.7, ...}}. This is the same outer key that
                    // getPreferenceLocation produces.
                    location.add("location", element);
                    return location;
                });
    }

    /**
     * Builds the "parameters" part of the request properties. A null or empty parameter list
     * yields an empty JsonObject. Otherwise, a location from the preferences or the block default
     * replaces the whole list. Only when that lookup returns null is each parameter resolved
     * separately. In that case, any failing parameter (missing permission, unknown name, timeout)
     * fails the whole Single.
     */
    private Single<JsonObject> createRequestParametersOfProperties(ServiceProxyObject serviceProxyObject, JSONObject preferences) {

        if (serviceProxyObject.parameters != null && !serviceProxyObject.parameters.isEmpty()) {
            // parameters is not empty
            // prefer location-key in preference of property
            Single<JsonObject> preferenceSingle = getPreferenceLocation(serviceProxyObject, preferences);
            if (preferenceSingle != null) {
                return preferenceSingle;
            }

            // Example: ["location_rough"] with no preference location requests one low-power fix
            // and yields {"location": {...}}. With several entries, Utils.merge combines the
            // per-parameter objects.
            return Observable.fromIterable(serviceProxyObject.parameters)
                    .flatMapSingle(this::createServiceProxyParameter)
                    .reduce(Utils::merge)
                    .toSingle();
        }

        return Single.just(new JsonObject());
    }

    /**
     * Passes the property JSON through unchanged, wrapped in a Single so it can join the zip in
     * execute.
     */
    private Single<JsonObject> createRequestPreferencesOfProperties(JsonObject parameters) {
        return Single.just(parameters);
    }

    /**
     * Same pass-through for the block's input JSON, so all three zip sources have the same Single
     * shape.
     */
    private Single<JsonObject> createRequestPreferencesOfInput(JsonObject input) {
        return Single.just(input);
    }

    /**
     * Returns the Gson-mapped "serviceProxy" object of the block. It returns null when that key is
     * absent, when the mapping yields null, or when its service name is empty. As a side effect it
     * sets locationDefault from "x-location-default", clearing it first so a default from an
     * earlier block never carries over.
     */
    private ServiceProxyObject createServiceProxyObject(JsonObject element) {
        // serviceProxy
        if (element.has("serviceProxy")) {

            JsonObject serviceProxyobject = element.getAsJsonObject("serviceProxy");
            JSONObject serviceProxyJSON = Utils.convertToJSONObject(serviceProxyobject);


            locationDefault = null;
            if (serviceProxyobject.get("x-location-default") != null) {
                try {
                    locationDefault = serviceProxyJSON.getJSONArray("x-location-default");
                } catch (JSONException e) {
                    // A malformed default array leaves locationDefault null, so
                    // getPreferenceLocation treats the block as having no default location.
                    e.printStackTrace();
                }
            }

            ServiceProxyObject serviceProxy = Utils.createGson().fromJson(serviceProxyobject, ServiceProxyObject.class);

            // invalid if service is null or blank
            if (serviceProxy != null) {
                if (!TextUtils.isEmpty(serviceProxy.service)) {
                    return serviceProxy;
                }
            }

        }

        return null;
    }

    /**
     * Maps one parameter name to a location Single. The permission check runs before the name is
     * examined, so even an unknown name fails with PERMISSION_ERROR when location permission is
     * missing. With permission, "location" and "location_accurate" use high accuracy,
     * "location_normal" uses balanced power, "location_rough" uses low power, and any other name
     * fails with INVALID_BLOCK.
     */
    private Single<JsonObject> createServiceProxyParameter(String parameter) {
        ServiceProxyParameter param = ServiceProxyParameter.of(parameter);

        Timber.d("createServiceProxyParameter: param=%s -> %s", parameter, param);

        // A non-empty result from checkPermissions is treated as the location permission not being
        // granted.
        if (!ERPermissionManager.checkPermissions(mContext.get(), new String[]{"location"}).isEmpty()) {
            // no location permission
            return Single.error(ERError.create(ERErrorCode.ER_ERROR_CODE_PERMISSION_ERROR));
        }

        switch (param) {
            case location:
            case location_accurate:
                return createLocationProperties(LocationRequest.PRIORITY_HIGH_ACCURACY);

            case location_normal:
                return createLocationProperties(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            case location_rough:
                return createLocationProperties(LocationRequest.PRIORITY_LOW_POWER);

            case UNKNOWN:
            default:
                return Single.error(ERError.create(ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK));
        }
    }

    /**
     * Country of the default locale. This is an empty string when the locale carries no country.
     */
    private String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Formats the current local time with a numeric zone offset from the ZZZ pattern, such as
     * +0900 on a device nine hours ahead of UTC.
     */
    private String getCurrentDate() {
        Date date = new Date();
        // set the format to sdf
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.getDefault());

        // format a date by the pattern
        return sdf.format(date);
    }

    /**
     * Language of the default locale, for example "en". It is sent alongside the country code in
     * the request user data.
     */
    private String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns a Single of {"location": {"latitude", "longitude"}} when the preferences or the
     * block default supply coordinates. It returns null to tell the caller to use the device
     * location instead. Null is returned for null preferences, for a first element of -1 in
     * "x-Obdanex__currentLocation", for an absent or JSON-null key with no block default, and on
     * any JSONException.
     */
    private Single<JsonObject> getPreferenceLocation(RBCCommonWebServiceExecutor.ServiceProxyObject serviceProxyObject, JSONObject preferences) {
        try {
            if (preferences == null) {
                // return preference null
                Timber.d("[SDK] preference is null");
                return null;
            }
            JsonObject geolocation = new JsonObject();
            // isNull is true both when the key is missing and when it holds JSON null, so both
            // cases fall back to locationDefault.
            if (preferences.isNull("x-Obdanex__currentLocation")) {
                //no x-Obdanex__currentLocation;
                if (locationDefault != null) {
                    geolocation.addProperty("latitude", locationDefault.getDouble(0));
                    geolocation.addProperty("longitude", locationDefault.getDouble(1));
                } else {
                    Timber.d("[SDK] The location key does not exist in the preference property");
                    return null;
                }
            } else {
                // use x-Obdanex__currentLocation;
                JSONArray jsonArray = preferences.getJSONArray("x-Obdanex__currentLocation");
                // Example: [-1] falls back to the device location, while [0, 35.68, 139.76]
                // produces latitude 35.68 and longitude 139.76.
                if (jsonArray.getInt(0) == -1) {
                    Timber.d("[SDK] Use the location data obtained from OS");
                    return null;
                }

                // index 0 is a flag; latitude and longitude follow it
                geolocation.addProperty("latitude", jsonArray.getDouble(1));
                geolocation.addProperty("longitude", jsonArray.getDouble(2));
            }

            JsonObject location = new JsonObject();
            location.add("location", geolocation);

            // On this path the coordinates stand in for the entire parameter list, and
            // createServiceProxyParameter is never reached, so no permission check or location fix
            // takes place.
            return Single.just(location);
        } catch (JSONException e) {
            Timber.e("[SDK] %s", e.getMessage());
            // Errors such as an array too short for the indexes read above become null here, which
            // means falling back to the device location.
            return null;
        }
    }

    /**
     * Runs the whole request. Each early failure calls completion once with an error and returns
     * before any network work. The token refresh must finish and report true before the login data
     * is read, because the credential and UUID sent to the server are taken from the preference
     * after the refresh.
     */
    @Override
    public void execute(String iiideaId, String jsonStr, JSONObject property, JSONObject input, Completion1<Map<String, Object>> completion) {
        Timber.d("[SDK] Service Proxy Block Executor execute");


        String serviceProxyServer = ERPrefs.serviceProxyServer.getValue();
        // false if service proxy server is null
        if (TextUtils.isEmpty(serviceProxyServer)) {
            // Completions from these early checks run on the calling thread, unlike the ones
            // issued after the token refresh.
            completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR));
            return;
        }


        // decode block json
        JsonObject decodeJson = Utils.decodeOthersForGson(null, jsonStr);
        if (decodeJson == null) {
            completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK));
            return;
        }

        // create ServiceProxyObject object
        ServiceProxyObject serviceProxy = createServiceProxyObject(decodeJson);
        if (serviceProxy == null || TextUtils.isEmpty(serviceProxy.service)) {
            completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK));
            return;
        }
        Timber.d("  ServiceProxyObject: %s", serviceProxy);


        // Copies block metadata into the request. A missing string field becomes "" and a missing
        // object field becomes an empty JsonObject, so the builder never receives null from this
        // step.
        ServiceProxyApi.ServiceProxyRequest.PieceData pieceData = ServiceProxyApi.ServiceProxyRequest.PieceData.builder()
                .iiideaId(iiideaId)
                // block data
                .id(decodeJson.has("id") ? decodeJson.get("id").getAsString() : "")
                .version(decodeJson.has("version") ? decodeJson.get("version").getAsString() : "")
                .osType(decodeJson.has("osType") ? decodeJson.get("osType").getAsString() : "")
                .sdkVersion(decodeJson.has("sdkVersion") ? decodeJson.get("sdkVersion").getAsString() : "")
                .title(decodeJson.has("title") ? decodeJson.get("title").getAsJsonObject() : new JsonObject())
                // endpoint info
                .input(decodeJson.has("input") ? decodeJson.get("input").getAsJsonObject() : new JsonObject())
                .output(decodeJson.has("output") ? decodeJson.get("output").getAsJsonObject() : new JsonObject())
                .build();


        // sync-refresh token
        Utils.refreshToken()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result, throwable) -> {

                    // A failed refresh is passed on through ERError.create with the original
                    // throwable.
                    if (throwable != null) {
                        // invalid refresh token
                        completion.accept(null, ERError.create(throwable));
                        return;
                    }

                    if (!result) {
                        // invalid login user data
                        completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                        return;
                    }


                    // Read only after a successful refresh, so the tokens below are the refreshed
                    // ones.
                    UserData pref = ERPrefs.loginUserDataPreference.get();
                    String idToken = pref.getIdToken();
                    String credential = pref.getCredential();
                    UUID uuid = pref.getUuId();
                    String userAgent = pref.getUserAgent();

                    // check id token, credential
                    if (TextUtils.isEmpty(idToken) || TextUtils.isEmpty(credential) || uuid == null) {
                        // The id token is required here, but only the credential and UUID are
                        // placed in the request user data.
                        completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_NO_CREDENTIAL));
                        return;
                    }


                    // Date, language and country are captured when the request is built, not when
                    // the block was created.
                    ServiceProxyApi.ServiceProxyRequest.UserData userData = ServiceProxyApi.ServiceProxyRequest.UserData.builder()
                            .date(getCurrentDate())
                            .languageCode(getLanguageCode())
                            .countryCode(getCountryCode())
                            .credential(credential)
                            .uuid(uuid.toString())
                            .userAgent(userAgent)
                            .build();


                    // wrap in Single for zipping
                    Single<JsonObject> objectForProperties = createRequestParametersOfProperties(serviceProxy, property);
                    // The same property JSON is used twice: interpreted into location parameters
                    // above, and sent unchanged as "preferences".
                    Single<JsonObject> preferenceForProperties = createRequestPreferencesOfProperties(Utils.convertFromJSONObject(property));
                    Single<JsonObject> inputForInput = createRequestPreferencesOfInput(Utils.convertFromJSONObject(input));

                    // zip waits for all three sources. An error in any one of them, such as
                    // missing permission or a location timeout, skips the post and reaches the
                    // subscriber below with a null result.
                    Single.zip(objectForProperties, preferenceForProperties, inputForInput, (objectParameters, preferences, inputElement) ->
                            ServiceProxyApi.ServiceProxyRequest.Properties.builder()
                                    .parameters(objectParameters)
                                    .preferences(preferences)
                                    .input(inputElement)
                                    .build()
                    )
                            .map(p -> {
                                Timber.d("  properties: %s, userData: %s", p, userData);
                                return ServiceProxyApi.ServiceProxyRequest.builder()
                                        .userData(userData)
                                        .pieceData(pieceData)
                                        .serviceProxy(serviceProxy.service)
                                        .properties(p)
                                        .build();
                            })
                            .observeOn(Schedulers.newThread())
                            .flatMap(r -> ServiceProxyApi.client.postServiceProxyWithRequestObject(serviceProxyServer, r))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((result1, throwable1) -> {

                                // A null result means the chain failed, either while building the
                                // request or during the post. throwable1 carries the cause.
                                if (result1 == null) {
                                    // throw error
                                    completion.accept(null, ERError.create(throwable1));

                                } else {

                                    // Status is checked on two levels. For an HTTP success with a
                                    // body, status 200 yields the converted map, 401 yields
                                    // HTTP_UNAUTHORIZED, and anything else yields ERROR_RESPONSE.
                                    // An HTTP-level 401 maps to CREDENTIAL_INVALID instead, so the
                                    // two 401 cases produce different error codes.
                                    if (result1.isSuccessful()) {
                                        ServiceProxyApi.ServiceProxyResponse body = result1.body();
                                        if (body != null && body.body != null) {
                                            if (body.status == 200) {
                                                // pass local body json to consumer
                                                Map<String, Object> map = Utils.convertToMap(body.body);
                                                completion.accept(map, null);
                                            } else if (body.status == 401) {
                                                // throw error
                                                completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_HTTP_UNAUTHORIZED));
                                            } else {
                                                // throw error
                                                completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                                            }
                                        } else {
                                            // throw error
                                            completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                                        }

                                    } else {
                                        // throw error
                                        if (result1.code() == 401) {
                                            completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                                        } else {
                                            completion.accept(null, ERError.create(ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                                        }
                                    }
                                }

                            });

                });
    }

    /**
     * The constant names are exactly the parameter strings accepted from a block. valueOf is
     * case-sensitive, so "Location" or "location_fine" map to UNKNOWN.
     */
    private enum ServiceProxyParameter {
        location,
        location_accurate,
        location_normal,
        location_rough,

        UNKNOWN;

        public static ServiceProxyParameter of(String id) {
            try {
                return ServiceProxyParameter.valueOf(id);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Filled by Gson from the block's "serviceProxy" object. service names the proxied service
     * sent with the request, and parameters lists ServiceProxyParameter names.
     */
    @ToString
    private static class ServiceProxyObject {

        String service;
        List<String> parameters;
        List<String> authType;

    }

    /**
     * Converted to JSON by Utils.convertFromObject in createLocationProperties, so these field
     * names become the keys of the "location" object.
     */
    @Builder
    private static class LocationParameter {
        double latitude;
        double longitude;
        double altitude;
        float verticalAccuracy;
        float horizontalAccuracy;
        float speed;
        float head;
    }

}
