/*
 * Result callback: a map of user info strings, not logged in, a failure, or cancellation.
 */
package com.obdanex.auth;

import java.util.Map;

public interface IERAuthGoogleCallback {
    void onSuccess(Map<String, String> userInfo);
    void onNotLoggedIn();
    void onFailed(Exception e);
    void onCancelled();
}
