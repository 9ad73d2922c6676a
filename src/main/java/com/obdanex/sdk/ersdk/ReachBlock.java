/*
 * How far an applet run got: none, trigger, service or action.
 */
package com.obdanex.sdk.ersdk;

public enum ReachBlock
{
    NO_BLOCK,
    REACH_TRIGGER_BLOCK,
    REACH_SERVICE_BLOCK,
    REACH_ACTION_BLOCK,
}
