/*
 * Authentication state: never logged in, logged in, or session expired.
 */
package com.obdanex.sdk.ersdk;

/**
 * 認証状態
 */
public enum LoginStatus {
    notLoggedIn,
    loggedIn,
    expired
}
