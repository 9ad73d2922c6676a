/*
 * Callbacks the host receives as applets are listed, started and ended, each paired with any
 * ERError for that step.
 */
package com.obdanex.sdk.ersdk;

import java.util.List;
import java.util.Map;

public interface ERSDKDelegate {

    void didUpdateAppletList(final List<ERApplet> appletList, final Map<String, ERError> erErrorMap);

    void startApplet(final ERApplet applet, final ERError erError);

    /**
     * On end, also reports which ReachBlock stage was reached and a personal-information map.
     */
    void endApplet(final ERApplet applet, final ERError erError, final ReachBlock continuous, final Map<String, Object> piMap);
}
