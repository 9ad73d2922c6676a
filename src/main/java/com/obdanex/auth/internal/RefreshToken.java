/*
 * Holds one token string, set by the constructor and only read afterwards.
 */
package com.obdanex.auth.internal;

public class RefreshToken {
  private String token;

  public RefreshToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
