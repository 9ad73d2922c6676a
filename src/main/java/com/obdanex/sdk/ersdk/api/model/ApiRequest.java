/*
 * Package-private marker interface with no members, implemented by DeleteMyAppletRequest.
 */
package com.obdanex.sdk.ersdk.api.model;

interface ApiRequest {

}
