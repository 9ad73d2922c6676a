/*
 * Three operating system labels. Their mixed case is kept exactly by name().
 */
package com.obdanex.sdk.ersdk.api.model;

public enum OsType {
    none,
    iOS,
    Android
}
