/*
 * Holds the server's reply to a profile update, a result string plus error detail; unknown JSON
 * fields are ignored, so extra response properties don't break parsing.
 */
package com.obdanex.user.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.obdanex.auth.internal.ErrorDetail;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetUserProfileResult {
    private String result;
    private ErrorDetail errorDetail;

    public SetUserProfileResult() {
    }

    public SetUserProfileResult(String result, ErrorDetail errorDetail) {
        this.result = result;
        this.errorDetail = errorDetail;
    }
}
