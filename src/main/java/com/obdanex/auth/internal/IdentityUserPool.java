/*
 * Keeps the current user in static fields shared across the process, loaded from and written back
 * to PreferenceManager. initialize must run before setCurrentUser, because setCurrentUser uses the
 * stored preferenceManager.
 */
package com.obdanex.auth.internal;

public class IdentityUserPool {
  private static IdentityUser currentUser;
  private static PreferenceManager preferenceManager;

  public static IdentityUser getCurrentUser() {
    return currentUser;
  }

  public static IdentityUser getUser(String userName) {
    // A null name, or a name that differs from the current user's, yields a fresh user with no
    // session.
    if(userName == null || currentUser == null || !userName.equals(currentUser.getUsername())) {
      return new IdentityUser(userName);
    }
    return currentUser;
  }

  public static void initialize(PreferenceManager preferenceManager) {
    IdentityUserPool.preferenceManager = preferenceManager;
    // 最後に使ったユーザーを取得
    currentUser = preferenceManager.getLastUser();
  }

  public static void setCurrentUser(IdentityUser identityUser) {
    currentUser = identityUser;
    // プリファレンスにも登録
    preferenceManager.setLastUser(currentUser);
  }
}
