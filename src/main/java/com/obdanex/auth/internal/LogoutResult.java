/*
 * Response of the logout call: a result string plus error detail, with unknown JSON fields
 * ignored.
 */
package com.obdanex.auth.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class LogoutResult {
  private String result;
  private ErrorDetail errorDetail;
}
