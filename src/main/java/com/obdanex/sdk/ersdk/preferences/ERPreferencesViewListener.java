/*
 * Callbacks reporting updates to an applet's trigger, service or action preferences, and closing.
 */
package com.obdanex.sdk.ersdk.preferences;

import com.obdanex.sdk.ersdk.ERApplet;

public interface ERPreferencesViewListener {
    void updateTriggerPreferences(ERApplet applet);

    void updateServicePreferences(ERApplet applet);

    void updateActionPreferences(ERApplet applet);

    void closePreferences(ERApplet applet);
}
