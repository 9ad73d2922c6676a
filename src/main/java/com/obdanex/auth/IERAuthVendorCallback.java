/*
 * Result callback: a map of user info strings on success, or an exception on failure.
 */
package com.obdanex.auth;

import java.util.Map;

public interface IERAuthVendorCallback {
    void onSuccess(Map<String, String> userInfo);
    void onFailed(Exception e);
}
