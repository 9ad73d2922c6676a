/*
 * Callbacks asking the host to open authorization, permission or deauthorization screens by URL.
 */
package com.obdanex.sdk.ersdk.preferences;

public interface ERPreferencesViewPermissionListener {
    void requestAuthScreen(String url);

    void requestPermissionScreen(String url);

    void requestDeleteAuthScreen(String url);
}
