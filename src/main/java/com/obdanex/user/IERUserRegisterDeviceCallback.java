package com.obdanex.user;

/**
 * get callback for
 * {@link ERUserManager#registerDevice(String, IERUserRegisterDeviceCallback)}
 */
public interface IERUserRegisterDeviceCallback {

    /**
     * register device success.
     */
    void onSuccess();

    /**
     * register device error.
     *
     * @param e the exception
     */
    void onError(Exception e);

}
