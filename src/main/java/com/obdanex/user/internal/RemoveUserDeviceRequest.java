package com.obdanex.user.internal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * remove user device request.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RemoveUserDeviceRequest {

    /**
     * vendor id
     */
    private String vendorId;

    /**
     * device id
     */
    private String deviceId;
}
