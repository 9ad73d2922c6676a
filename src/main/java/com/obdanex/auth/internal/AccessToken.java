/*
 * Holds a replaceable JWT string and reads its expiry from the exp claim.
 */
package com.obdanex.auth.internal;

import java.util.Date;

public class AccessToken {

    private String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public Date getExpiration() {

        if (this.token == null) {
            return null;
        }

        String exp = JWTParser.getClaim(this.token,"exp");

        long timestamp = Long.parseLong(exp == null ? "0" : exp);

        // exp is in seconds, so "1700000000" gives Date(1700000000000); a missing claim becomes 0
        // and returns null.
        return timestamp == 0 ? null : new Date(timestamp * 1000L);
    }

    public String getJWTToken() {
        return this.token;
    }

    public void update(String token) {
        this.token = token;
    }
}
