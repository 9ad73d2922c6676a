/*
 * Delegate for the profile web view, told of an error or of a logout.
 */
package com.obdanex.auth;

public interface IERAuthProfileWebViewDelegate {
    void onError(Exception exception);
    void onLogout();
}
