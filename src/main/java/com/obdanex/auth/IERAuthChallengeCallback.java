/*
 * Receives an ERAuthToken when the challenge succeeds, or the exception that stopped it.
 */
package com.obdanex.auth;

public interface IERAuthChallengeCallback {
    void onSuccess(ERAuthToken token);

    void onError(Exception exception);
}
