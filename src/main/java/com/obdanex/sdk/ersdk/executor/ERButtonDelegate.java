/*
 * Callback for a button tap, with a single no-argument method.
 */
package com.obdanex.sdk.ersdk.executor;

public interface ERButtonDelegate {
    void didTabButton();
}
