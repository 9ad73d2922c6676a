/*
 * Callback with one result of type T plus an ERError.
 */
package com.obdanex.sdk.ersdk;

public interface Completion1<T> {
    void accept(T t, ERError error);
}
