package com.obdanex.user;

/**
 * get profile callback for {@link ERUserManager#getUserProfile(IERUserGetProfileCallback)}
 */
public interface IERUserGetProfileCallback {

    /**
     * get profile success.
     *
     * @param profile the profile
     */
    void onSuccess(ERUserProfile profile);

    /**
     * get profile error.
     *
     * @param e the exception
     */
    void onError(Exception e);

}
