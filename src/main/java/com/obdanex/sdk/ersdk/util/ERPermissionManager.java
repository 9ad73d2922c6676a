/*
 * Static helpers that work out what an applet block still lacks: device permissions not yet
 * granted, client auth the server reports as missing, and a server-issued client token.
 * getPermissionList builds the permission names for an applet, and checkPermissions filters them
 * down to the unmet ones, checking each through checkPermission. The server calls read the
 * logged-in user's credentials from ERPrefs, run on a new thread, deliver on the main thread, and
 * pass errors through Utils.whenRetryInvalidToken before exposing the first result as a Single.
 */
package com.obdanex.sdk.ersdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdanex.sdk.ersdk.ERAppletMetadata;
import com.obdanex.sdk.ersdk.ERBlockMetadata;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.api.ERApi;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.core.UserData;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/**
 * Enum with no constants, used only as a static holder.
 */
public enum ERPermissionManager {
    ;

    /**
     * 클라이언트 권한 확인
     *
     * @param blockAuthList 블록이 가진 권한 리스트
     * @param clientId      클라이언트 아이디
     * @return Single type string array
     */


    public static Single<List<String>> checkClientAuth(String[] blockAuthList, String clientId) {
        if (blockAuthList == null) {
            return Single.just(Lists.newArrayList());
        }
        // Only names that match an AuthEnum constant count, e.g. ["oauth2", "none"] gives
        // [oauth2]; an empty result means no client auth is needed, and no request is made.
        List<AuthEnum> requiredAuthList = getRequiredClientAuth(Arrays.asList(blockAuthList));
        if (requiredAuthList == null || requiredAuthList.size() <= 0) {
            return Single.just(Lists.newArrayList());
        }
        // Credentials come from the stored login data; a missing user agent or UUID fails at once,
        // without a network call.
        UserData userData = ERPrefs.loginUserDataPreference.get();
        String userAgent = userData.getUserAgent();
        UUID uuid = userData.getUuId();

        if (TextUtils.isEmpty(userAgent) || uuid == null) {
            return Single.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
        }

        Observable<List<String>> clientAuthInfo = ERApi.blockClient.getClientAuthInfo(userAgent, clientId, uuid.toString())
                .toObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .<List<String>>map(response -> {
                    // A successful response means the client is already authorised, so nothing is
                    // reported as missing.
                    if (response.isSuccessful()) {
                        return Lists.newArrayList();
                    } else {
                        int code = response.code();
                        // A 401 becomes a credential error, which retryWhen hands to
                        // Utils.whenRetryInvalidToken; codes other than 401 and 404 become a
                        // response error.
                        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                        } else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                            Set<String> set = Sets.newHashSet();
                            for (AuthEnum authEnum : requiredAuthList) {
                                set.add(authEnum.getAuthTypeName());
                            }
                            return Lists.newArrayList(set);
                        } else {
                            throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                        }
                    }
                })
                .retryWhen(Utils::whenRetryInvalidToken);
        // Takes the first mapped list; an upstream that is empty, or an error still raised after
        // the retry, reaches the Single as an error.
        return clientAuthInfo.firstOrError();
    }

    /**
     * 기기 권한 있는지 여부 판단
     *
     * @param context    컨텍스트
     * @param permission 기기 권한
     * @return 권한을 가졌으면 true 가지고 있지 않다면 false를 리턴함.
     */
    private static boolean checkPermission(Context context, String permission) {
        // Before Android Q, background location is not a separate runtime permission, so it is
        // treated as granted.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && TextUtils.equals(permission, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // < Q 에서는 항상 백그라운드가 activation 됨
            return true;
        } else if (TextUtils.equals(permission, ERPermissionList.notification.getManifestPermissions()[0])) {
            // "notification" is not a manifest permission; it is answered by whether notifications
            // are enabled for the app.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else if (TextUtils.equals(permission, ERPermissionList.notificationAccess.getManifestPermissions()[0])) {
            // "notificationAccess" is likewise a pseudo-name, answered by notification listener
            // access.
            return NotificationAccessListener.isNotificationListenerAccessGranted(context);
        }
        // Every other name is treated as a real runtime permission and checked with ContextCompat.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 미확인된 기기권한을 획득
     *
     * @param context     컨텍스트
     * @param permissions 권한리스트
     */
    public static List<String> checkPermissions(final Context context, String[] permissions) {
        // Maps each requested name, in order, to an ERPermissionList constant, keeps the groups
        // that are not fully satisfied and returns their names; blockingGet runs on the calling
        // thread. For example, ["microphone", "camera"] with microphone granted: "camera" is not a
        // constant and is skipped, and microphone is filtered out, so the result is empty.
        return Observable.fromArray(permissions)
                .concatMap(name -> Observable.fromCallable(() -> ERPermissionList.valueOf(name)).onErrorResumeNext(t -> {
                    // A name that is not an ERPermissionList constant throws in valueOf; only that
                    // name is skipped.
                    Timber.e(t);
                    return Observable.empty();
                }))
                .filter(permissionList -> {
                    String[] manifestPermissions = permissionList.getManifestPermissions();
                    if (manifestPermissions.length == 0) {
                        return false;
                    }
                    boolean isPermissionGranted = true;// 권한 획득 여부 확인용

                    // Every listed permission must hold; the first missing one marks the whole
                    // group as missing.
                    for (final String permission : manifestPermissions) {
                        if (!checkPermission(context, permission)) {
                            isPermissionGranted = false;
                            break;
                        }
                    }
                    // Location also needs a provider switched on: if the permissions are granted
                    // but both the GPS and network providers are off, location is still reported.
                    if (permissionList == ERPermissionList.location && isPermissionGranted) {
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        isPermissionGranted = isGpsProviderEnabled || isNetworkProviderEnabled;
                    }
                    // Only groups that are not granted pass the filter.
                    return !isPermissionGranted;
                })
                .map(Object::toString)
                .toList().blockingGet();
    }

    /**
     * 서버에서 transaction에 필요한 토큰 발행
     *
     * @return string Single
     */
    public static Single<String> getClientToken() {
        // Unlike checkClientAuth, this needs only the user agent; no UUID is sent.
        UserData userData = ERPrefs.loginUserDataPreference.get();
        String userAgent = userData.getUserAgent();
        if (TextUtils.isEmpty(userAgent)) {
            return Single.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
        }
        Observable<String> clientTokenInfo = ERApi.blockClient.getClientToken(userAgent)
                .toObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    if (response.isSuccessful()) {
                        Gson gson = Utils.createGson();
                        // The body is decoded through the shared Gson helpers and the token is
                        // read from its "token" field; a body without that field throws inside map
                        // and reaches the subscriber as an error.
                        JsonObject result = Utils.decodeOthersForGson(gson, response.body().string());
                        return result.get("token").getAsString();
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                    } else {
                        throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                    }
                })
                .retryWhen(Utils::whenRetryInvalidToken);
        return clientTokenInfo.firstOrError();
    }


    /**
     * Returns null only when appletData is null; otherwise it returns the applet's "android"
     * permission names, plus "notification" for the map-open and notification action executors.
     * E.g. android = ["location"] with RBCNotificationActionExecutor gives location and
     * notification, in HashSet order.
     */
    public static String[] getPermissionList(ERAppletMetadata appletData, ERBlockMetadata blockData) {
        if (appletData == null ) {
            return null;
        }

        // The "android" entry is cast to String[]; with no map or no entry, the list starts empty.
        List<String> tempList = (appletData.getPermissionList() != null && appletData.getPermissionList().get("android") != null)
                ? Arrays.asList((String[]) appletData.getPermissionList().get("android"))
                : new ArrayList<>();

        if (blockData != null && blockData.getExecutor() != null) {
            if (TextUtils.equals(blockData.getExecutor(), "RBCMapOpenActionExecutor")
                    || TextUtils.equals(blockData.getExecutor(), "RBCNotificationActionExecutor")) {

                Set<String> setTemp;
                if (tempList == null) {
                    setTemp = new HashSet<>();
                } else {
                    setTemp = new HashSet<>(tempList);
                }

                // The set drops a duplicate "notification" entry; the order of the returned array
                // follows the HashSet, not the input.
                setTemp.add(ERPermissionList.notification.getManifestPermissions()[0]);
                tempList = new ArrayList<>(setTemp);
                return tempList.toArray(new String[tempList.size()]);
            }
        }

        return tempList.toArray(new String[tempList.size()]);
    }

    /**
     * 클라이언트 권한 중 필요한 권한 획득
     *
     * @param blockAuthList 블록이 가진 권한 리스트
     * @return AuthEnum list
     */
    public static List<AuthEnum> getRequiredClientAuth(List<String> blockAuthList) {
        // Guava's Enums.getIfPresent drops unknown names quietly instead of throwing, as valueOf
        // would.
        return Observable.fromIterable(blockAuthList)
                .map(name -> Enums.getIfPresent(AuthEnum.class, name))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList()
                .blockingGet();
    }

    /**
     * Client auth kinds a block may declare; all three share the type name "auth", so a 404 in
     * checkClientAuth reports at most one name.
     */
    private enum AuthEnum {
        // BlockInfo 의 ClientAuth 속성들 중 필요한 정책들.
        oauth2("auth"),
        apiKey("auth"),
        other("auth");

        private String authTypeName;

        AuthEnum(String authTypeName) {
            this.authTypeName = authTypeName;
        }

        public String getAuthTypeName() {
            return authTypeName;
        }


    }


    /**
     * Permission groups keyed by the names blocks use; checkPermissions matches names exactly
     * against these constant names, and checkPermission tests each listed string.
     */
    private enum ERPermissionList {
        location(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
        microphone(Manifest.permission.RECORD_AUDIO),
        calendar(Manifest.permission.READ_CALENDAR),
        /**
         * Pseudo-permissions: checkPermission compares their single string to route the check to
         * notification settings rather than the manifest.
         */
        notification("notification"),
        notificationAccess("notificationAccess");

        private final String[] manifestPermissions;

        ERPermissionList(String... permissions) {
            this.manifestPermissions = permissions;
        }

        String[] getManifestPermissions() {
            return manifestPermissions;
        }

    }

}
