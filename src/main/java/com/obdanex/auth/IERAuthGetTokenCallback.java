/*
 * Receives the fetched ERAuthToken on success, or the exception that stopped it.
 */
package com.obdanex.auth;

public interface IERAuthGetTokenCallback {
    void onSuccess(ERAuthToken token);

    void onError(Exception exception);
}
