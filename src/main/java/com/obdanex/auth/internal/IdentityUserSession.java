/*
 * Groups the ID, access and refresh tokens of one login. The String constructor leaves a token
 * null when its string is null, so the getters may return null; getSub guards against a missing ID
 * token.
 */
package com.obdanex.auth.internal;

public class IdentityUserSession {
  private IdToken idToken;
  private AccessToken accessToken;
  private RefreshToken refreshToken;

  public IdentityUserSession(IdToken idToken, AccessToken accessToken, RefreshToken refreshToken) {
    this.idToken = idToken;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
  }

  public IdentityUserSession(String idToken, String accessToken, String refreshToken) {
    if(idToken != null) {
      this.idToken = new IdToken(idToken);
    }
    if(accessToken != null) {
      this.accessToken = new AccessToken(accessToken);
    }
    if(refreshToken != null) {
      this.refreshToken = new RefreshToken(refreshToken);
    }
  }

  public AccessToken getAccessToken() {
    return accessToken;
  }

  public IdToken getIdToken() {
    return idToken;
  }

  public RefreshToken getRefreshToken() {
    return refreshToken;
  }

  public String getSub() {
    if(idToken == null) return null;
    return idToken.getSub();
  }

  /**
   * A refresh replaces only the ID and access tokens in place and keeps the refresh token; both of
   * those tokens must already be non-null.
   */
  public void update(RefreshTokenResult refreshTokenResult) {
    idToken.update(refreshTokenResult.getIdToken());
    accessToken.update(refreshTokenResult.getAccessToken());
  }
}
