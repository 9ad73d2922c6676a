/*
 * Lombok generates a getter for each of the six final fields and one constructor that takes them
 * in declaration order.
 */
package com.obdanex.auth;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The tokens of the signed-in user as handed to the app.
 */
@Getter
@AllArgsConstructor
public class ERAuthToken {
    private final String email;
    private final String ecoSystemUserId;
    private final String idToken;
    private final String accessToken;
    private final String refreshToken;
    private final Date expiration;
}
