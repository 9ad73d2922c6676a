/*
 * Callback taking only an ERError, for operations without a result.
 */
package com.obdanex.sdk.ersdk;

public interface Completion0 {
    void accept(ERError error);
}
