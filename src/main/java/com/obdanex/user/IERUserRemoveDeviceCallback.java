package com.obdanex.user;

/**
 * get callback for
 * {@link ERUserManager#removeDevice(String, IERUserRemoveDeviceCallback)}
 */
public interface IERUserRemoveDeviceCallback {

    /**
     * remove device success.
     */
    void onSuccess();

    /**
     * remove device error.
     *
     * @param e the exception
     */
    void onError(Exception e);

}
