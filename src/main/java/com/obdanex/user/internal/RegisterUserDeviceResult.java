package com.obdanex.user.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.obdanex.auth.internal.ErrorDetail;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * result for get {@link RegisterUserDeviceRequest}
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterUserDeviceResult {

    /**
     * result
     */
    private String result;

    /**
     * error detail
     */
    private ErrorDetail errorDetail;
}
