/*
 * Single callback signalling that startup has completed, with no result or error.
 */
package com.obdanex.auth;

public interface IERAuthStartupCallback {
    void onComplete();

}
