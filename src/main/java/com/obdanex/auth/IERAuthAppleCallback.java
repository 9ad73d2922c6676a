/*
 * Receives either four strings (token, username, email and signature) or an exception.
 */
package com.obdanex.auth;

public interface IERAuthAppleCallback {
    void with(String token, String username, String email, String signature);
    void with(Exception e);
}
