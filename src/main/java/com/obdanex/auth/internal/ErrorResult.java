/*
 * Top-level error body that ERAuthServerError parses; unknown fields are ignored, and errorDetail
 * stays null when it is absent.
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
public class ErrorResult {
    private String result;
    private ErrorDetail errorDetail;
}
