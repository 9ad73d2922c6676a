/*
 * Represents a user by username plus an optional session, and delivers that session to callers
 * through callbacks. getSessionInBackground either returns the cached session or asks
 * LoginServiceManager to refresh it. After a refresh it updates the session object in place and
 * saves the user through PreferenceManager before reporting. globalSignOutInBackground sends the
 * access and refresh tokens to the logout call.
 */
package com.obdanex.auth.internal;

import lombok.Getter;
import lombok.Setter;

public class IdentityUser {

  public interface GetSessionCallback {
    void onFailure(Exception e);
    void onSuccess(IdentityUserSession userSession);
  }

  public enum RefreshType {
    ACCESS_TOKEN, // AccessTokenの有効期限切れまでに5分以上残っているなら取得しない
    ALWAYS,       // 無条件に取得を試みる
  }

  public interface SignOutCallback {
    void onFailure(Exception e);
    void onSuccess();
  }

  /**
   * Seconds of access-token life that must remain for a refresh to be skipped.
   */
  static final long TIMEOUT = 5*60;

  private String username;
  @Getter
  @Setter
  private IdentityUserSession session;

  public IdentityUser(String username) {
    this.username = username;
  }

  public String getEcoSystemUserId() {
    if(session == null) return null;
    return session.getIdToken().getEcoSystemUserId();
  }

  public void getSessionInBackground(LoginServiceManager loginServiceManager, PreferenceManager preferenceManager, RefreshType refreshType, GetSessionCallback sessionCallback) {
    // ユーザーが存在しないときはnullを返す
    if(username == null || session == null) {
      // A missing user or session is reported as success with a null session, not as a failure.
      sessionCallback.onSuccess(null);
      return;
    }

    // ACCESS_TOKENが指定されている場合は有効期限をチェックする
    if(refreshType == RefreshType.ACCESS_TOKEN) {
      // Both sides are in whole seconds: with 400 seconds left, 400 > 300 returns the cached
      // session; with 200 left, control falls through to a refresh.
      if(session.getAccessToken().getExpiration().getTime()/1000 - System.currentTimeMillis()/1000 > TIMEOUT) {
        sessionCallback.onSuccess(session);
        return;
      }
    }

    loginServiceManager.refreshToken(session.getIdToken().getEmail(), session.getRefreshToken().getToken(), new LoginServiceManager.RefreshTokenCallback() {
      @Override
      public void onSuccess(RefreshTokenResult refreshTokenResult) {
        // Mutates the existing session, so every holder of this instance sees the new tokens.
        session.update(refreshTokenResult);
        // プリファレンスにも保存
        preferenceManager.setLastUser(IdentityUser.this);
        sessionCallback.onSuccess(session);
      }

      @Override
      public void onFailure(Exception exception) {
        sessionCallback.onFailure(exception);
      }
    });
  }

  public String getUsername() {
    return username;
  }

  /**
   * Requires a session with access and refresh tokens; a null session throws before any network
   * call.
   */
  public void globalSignOutInBackground(LoginServiceManager loginServiceManager, SignOutCallback signOutCallback) {
    // refresh token を消す
    String accessToken = session.getAccessToken().getJWTToken();
    loginServiceManager.logout(accessToken, session.getRefreshToken().getToken(), new LoginServiceManager.LogoutCallback() {
      @Override
      public void onFailure(Exception exception) {
        signOutCallback.onSuccess();
      }

      @Override
      public void onSuccess(LogoutResult logoutResult) {
        signOutCallback.onSuccess();
      }
    });
  }
}
