/*
 * Result callback with success, cancel and error outcomes; success carries no data.
 */
package com.obdanex.auth;

public interface IERAuthCallback {
    void onSuccess();

    void onCancel();

    void onError(Exception exception);
}
