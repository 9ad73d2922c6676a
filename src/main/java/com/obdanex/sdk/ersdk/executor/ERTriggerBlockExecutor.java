/*
 * Creates, enables and disables triggers for an applet. The two default methods let
 * implementations skip preference updates and services.
 */
package com.obdanex.sdk.ersdk.executor;

import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERTriggerBlockDelegate;

import org.json.JSONObject;

public interface ERTriggerBlockExecutor {
    void createTrigger(String appletId, JSONObject pref, ERApplet applet);

    /**
     * The default makes no change and returns false.
     */
    default boolean updatePreferences(String appletId, JSONObject pref, ERApplet applet) {
        return false;
    }

    default void setService(ERServiceBlock service) {
    }

    boolean enable(ERTriggerBlockDelegate delegate);

    void disable();
}
