/*
 * Response to an email change, with a result string and an optional ErrorDetail; unknown JSON
 * fields are ignored during parsing.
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
public class ChangeEmailResult {
    private String result;
    private ErrorDetail errorDetail;
}
