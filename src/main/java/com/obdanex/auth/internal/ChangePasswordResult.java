/*
 * Response to a password change, with the same shape as ChangeEmailResult; unknown JSON fields are
 * skipped instead of failing the parse.
 */
package com.obdanex.auth.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePasswordResult {
    private String result;
    private ErrorDetail errorDetail;
}
