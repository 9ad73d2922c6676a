/*
 * Request body that carries only the new email address; Lombok generates its accessors and
 * equality.
 */
package com.obdanex.auth.internal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ChangeEmailRequest {
    String newemail;

    public ChangeEmailRequest(String newemail) {
        this.newemail = newemail;
    }
}
