/*
 * Request body for the logout call, carrying a single token.
 */
package com.obdanex.auth.internal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class LogoutRequest {
  private String token;
}
