package com.obdanex.user;

/**
 * get callback for
 * {@link ERUserManager#setUserProfile(ERUserProfile, IERUserSetProfileCallback)}
 */
public interface IERUserSetProfileCallback {

    /**
     * set profile success.
     */
    void onSuccess();

    /**
     * set profile error.
     *
     * @param e the exception
     */
    void onError(Exception e);

}
