/*
 * Result callback: an access token string, not logged in, a failure with its exception, or
 * cancellation.
 */
package com.obdanex.auth;

public interface IERAuthFacebookCallback {
    void onSuccess(String accessToken);
    void onNotLoggedIn();
    void onFailed(Exception e);
    void onCancelled();
}
