/*
 * Wraps a raw JWT string and reads each claim from its payload through JWTParser on every call, so
 * update replaces the token without leaving cached claims behind.
 */
package com.obdanex.auth.internal;

public class IdToken {
  private String token;

  public IdToken(String token) {
    this.token = token;
  }

  private String getClaims(String claimName) {
    return JWTParser.getClaim(token, claimName);
  }

  public String getEcoSystemUserId() {
    return getClaims("custom:ecosid");
  }

  public String getEmail() {
    return getClaims("email");
  }

  public String getJWTToken() {
    return token;
  }

  public String getSub() {
    return getClaims("sub");
  }

  public void update(String token) {
    this.token = token;
  }
}
