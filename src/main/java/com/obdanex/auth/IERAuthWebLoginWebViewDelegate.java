/*
 * Delegate asked to close a given WebView, or told of an error.
 */
package com.obdanex.auth;

import android.webkit.WebView;

public interface IERAuthWebLoginWebViewDelegate {
    void onCloseWebView(WebView webView);
    void onError(Exception exception);
}
