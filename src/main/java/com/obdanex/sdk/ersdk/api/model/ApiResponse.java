/*
 * Public marker interface with no members, implemented by GetStoreUrlResponse.
 */
package com.obdanex.sdk.ersdk.api.model;

public interface ApiResponse {
}
