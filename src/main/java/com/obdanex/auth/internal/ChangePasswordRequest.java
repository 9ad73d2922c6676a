/*
 * Request body that holds the old and the new password, with accessors and constructors generated
 * by Lombok.
 */
package com.obdanex.auth.internal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChangePasswordRequest {
    private String oldpass;
    private String newpass;
}
