/*
 * Gson target for the suspend-status responses of both the applet and user servers, read from the
 * JSON key AppletSuspend.
 */
package com.obdanex.sdk.ersdk.api.model;

import com.google.gson.annotations.SerializedName;
import com.obdanex.sdk.ersdk.ERAppletSuspendStatus;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
@ToString
public class ERAppletSuspendStatusList {

    /**
     * Stays null when the response lacks that key.
     */
    @SerializedName(value = "AppletSuspend")
    public List<ERAppletSuspendStatus> statusList;
}
