/*
 * Wraps four remote user operations: fetching the profile, registering a device, removing a device
 * and updating the profile. Each public method first asks ERAuth for a token asynchronously, then
 * passes its access token to the shared UserServiceManager. Failures from either stage go to the
 * caller's onError. initialize() must run before getInstance() returns anything usable. Fetching
 * the profile also converts the service result into an ERUserProfile, turning lists into arrays
 * and a yyyyMMdd birthday string into a Date.
 */
package com.obdanex.user;

import android.util.Log;

import com.obdanex.auth.ERAuth;
import com.obdanex.auth.ERAuthError;
import com.obdanex.auth.ERAuthToken;
import com.obdanex.auth.IERAuthGetTokenCallback;
import com.obdanex.user.internal.GetUserProfileResult;
import com.obdanex.user.internal.RegisterUserDeviceResult;
import com.obdanex.user.internal.RemoveUserDeviceResult;
import com.obdanex.user.internal.SetUserProfileResult;
import com.obdanex.user.internal.UserServiceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The user profile manager
 */
public class ERUserManager {

    /**
     * singleton instance
     */
    private static ERUserManager instance;

    /**
     * get instance
     *
     * @return the instance
     */
    public static ERUserManager getInstance() {
        // Nothing is created lazily here, so this is null until initialize() has been called.
        return instance;
    }

    /**
     * initialize
     */
    static public void initialize() {
        // Each call replaces the singleton with a new manager and a new UserServiceManager;
        // callers that kept an earlier instance keep using the old one.
        instance = new ERUserManager();
    }

    /**
     * user service manager
     */
    private final UserServiceManager manager;

    /**
     * constructor
     */
    protected ERUserManager() {
        // One service manager per instance, shared by all four operations.
        manager = new UserServiceManager();
    }

    /**
     * A null list gives null rather than an empty array, so absent service fields stay null on the
     * profile, while an empty list gives a zero-length array. Because the array is pre-sized to
     * the list, toArray fills and returns that same array.
     */
    private String[] toArray(List<String> source) {
        if (source == null) return null;
        String[] result = new String[source.size()];
        return source.toArray(result);
    }

    /**
     * Null or empty input gives a null Date. For example "19850312" becomes 12 March 1985 at local
     * midnight. Text that cannot be parsed with the pattern becomes an ERAuthError. A new
     * formatter is built on every call, so no SimpleDateFormat instance is shared between calls.
     */
    private static Date toDate(String source) throws ERAuthError {
        if (source == null || "".equals(source)) return null;
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(source);
        } catch (ParseException e) {
            // The cause is logged under the ERSDK tag before being wrapped, so the parse detail is
            // visible even if the caller discards the error.
            Log.e("ERSDK", "format error: ", e);
            throw new ERAuthError("bad date format", e);
        }
    }

    /**
     * get current profile
     *
     * @param callback callback for get profile
     */
    public void getUserProfile(final IERUserGetProfileCallback callback) {
        // Two nested asynchronous stages: the token request and then the service call. The result
        // reaches the caller only from the inner callback.
        ERAuth.getInstance().getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(ERAuthToken token) {
                manager.getUserProfile(token.getAccessToken(),
                        new UserServiceManager.GetUserProfileCallback() {
                            @Override
                            public void onFailure(Exception exception) {
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(GetUserProfileResult result) {
                                // Only the birthday conversion can throw here. If it fails, no
                                // partial profile is delivered and the error goes to onError
                                // instead.
                                try {
                                    ERUserProfile profile = new ERUserProfile();
                                    profile.setUserId(result.getUserId());
                                    profile.setGender(result.getGender());
                                    profile.setCountry(result.getCountry());
                                    profile.setPostcode(result.getPostcode());
                                    profile.setDeviceIds(toArray(result.getDeviceIds()));
                                    profile.setVendorIds(toArray(result.getVendorIds()));
                                    profile.setFacebookId(result.getFacebookId());
                                    profile.setGoogleId(result.getGoogleId());
                                    // The service's nickname field fills the profile's name.
                                    profile.setName(result.getNickname());
                                    profile.setBirthday(toDate(result.getBirthday()));
                                    profile.setEmail(result.getEmail());

                                    callback.onSuccess(profile);
                                } catch (ERAuthError error) {
                                    callback.onError(error);
                                }
                            }
                        });
            }
        });
    }

    /**
     * register a device id to current user
     *
     * @param deviceId the device id
     * @param callback callback for register user device
     */
    public void registerDevice(final String deviceId,
                               final IERUserRegisterDeviceCallback callback) {
        ERAuth.getInstance().getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onSuccess(ERAuthToken token) {
                // The vendor id is read when the token arrives, not when registerDevice is called.
                String vendorId = ERAuth.getInstance().getVendorId();
                manager.registerUserDevice(token.getAccessToken(), vendorId, deviceId,
                        new UserServiceManager.RegisterUserDeviceCallback() {
                            @Override
                            public void onFailure(Exception exception) {
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(RegisterUserDeviceResult result) {
                                // Success is reported without reading any field of the result.
                                callback.onSuccess();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * remove a device id for current user
     *
     * @param deviceId the device id
     * @param callback callback for remove user device
     */
    public void removeDevice(final String deviceId,
                             final IERUserRemoveDeviceCallback callback) {
        ERAuth.getInstance().getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onSuccess(ERAuthToken token) {
                // As in registerDevice, the vendor id is read at token time and sent with the
                // device id to identify the entry to remove.
                String vendorId = ERAuth.getInstance().getVendorId();
                manager.removeUserDevice(token.getAccessToken(), vendorId, deviceId,
                        new UserServiceManager.RemoveUserDeviceCallback() {
                            @Override
                            public void onFailure(Exception exception) {
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(RemoveUserDeviceResult result) {
                                callback.onSuccess();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * update the profile of current user
     *
     * @param profile  the profile
     * @param callback callback for update user profile
     */
    public void setUserProfile(final ERUserProfile profile,
                               final IERUserSetProfileCallback callback) {
        ERAuth.getInstance().getToken(new IERAuthGetTokenCallback() {
            @Override
            public void onSuccess(ERAuthToken token) {
                // The caller's profile object is passed straight to the service without
                // conversion. The birthday and array formatting used when reading is not applied
                // here.
                manager.setUserProfile(token.getAccessToken(), profile,
                        new UserServiceManager.SetUserProfileCallback() {
                            @Override
                            public void onFailure(Exception exception) {
                                callback.onError(exception);
                            }

                            @Override
                            public void onSuccess(SetUserProfileResult result) {
                                callback.onSuccess();
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }
}
