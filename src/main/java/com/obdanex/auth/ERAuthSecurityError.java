/*
 * Auth error that only wraps another exception as its cause and adds no message of its own.
 */
package com.obdanex.auth;

public class ERAuthSecurityError extends ERAuthError {
    public ERAuthSecurityError(Exception e) {
        super(e);
    }
}
