/*
 * Carries the id of the applet to delete. The constructor is package-private, so outside code gets
 * instances through the builder that Lombok generates.
 */
package com.obdanex.sdk.ersdk.api.model;

import com.google.gson.JsonObject;
import com.obdanex.sdk.ersdk.util.Utils;

import lombok.Builder;

public class DeleteMyAppletRequest implements ApiRequest {

    public String appletId;

    /**
     * Lombok generates builder().appletId(id).build(), which calls this constructor.
     */
    @Builder
    DeleteMyAppletRequest(String appletId) {
        this.appletId = appletId;
    }

    /**
     * Builds the JSON body that ObdanexApiInterface.deleteMyApplet sends.
     */
    public JsonObject toJsonObject() {
        return Utils.convertFromObject(this);
    }
}
