package com.obdanex.user.internal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * register user device request.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RegisterUserDeviceRequest {

    /**
     * vendor id
     */
    private String vendorId;

    /**
     * device id
     */
    private String deviceId;
}
