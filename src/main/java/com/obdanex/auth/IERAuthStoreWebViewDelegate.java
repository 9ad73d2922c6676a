/*
 * Delegate that is told of errors and is asked to open a given Uri.
 */
package com.obdanex.auth;

import android.net.Uri;

public interface IERAuthStoreWebViewDelegate {
    void onError(Exception exception);
    void openUrl(Uri endpoint);
}
