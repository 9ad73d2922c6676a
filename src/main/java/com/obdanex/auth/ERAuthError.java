/*
 * Checked base exception for the auth package; the other auth errors here extend it.
 */
package com.obdanex.auth;

public class ERAuthError extends Exception {

    public ERAuthError(String message) {
        super(message);
    }

    public ERAuthError(String message, Throwable cause) {
        super(message, cause);
    }

    public ERAuthError(Throwable cause) {
        super(cause);
    }
}
