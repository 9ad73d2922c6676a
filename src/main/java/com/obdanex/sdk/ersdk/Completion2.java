/*
 * Callback with two results, T and U, plus an ERError.
 */
package com.obdanex.sdk.ersdk;

public interface Completion2<T, U> {
    void accept(T t, U u, ERError error);
}
