/*
 * Asks the caller to open an endpoint Uri, or reports an error to it.
 */
package com.obdanex.auth;

import android.net.Uri;

public interface IERAuthWebLoginCallback {
    void openUrl(Uri endpoint);
    void onError(Exception exception);
}
