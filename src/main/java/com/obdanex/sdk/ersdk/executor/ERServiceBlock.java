/*
 * Empty marker type, taken as the service by ERTriggerBlockExecutor.setService.
 */
package com.obdanex.sdk.ersdk.executor;

public interface ERServiceBlock {
}
