/*
 * Server error detail with a code, a message and an awscode; ERAuthServerError uses the message as
 * its error text.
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
public class ErrorDetail {
    private String errcode;
    private String message;
    private String awscode;
}
