/*
 * Turns a failed server response into an auth error. Jackson parses the body into an ErrorResult,
 * and the message of its detail becomes the error's message. A parse or read failure instead
 * yields an error that carries that failure as its cause.
 */
package com.obdanex.auth;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obdanex.auth.internal.ErrorDetail;
import com.obdanex.auth.internal.ErrorResult;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ERAuthServerError extends ERAuthError {

    /**
     * A missing detail gives the message "server error", as for a body of {"result":"fail"}.
     */
    private ERAuthServerError(ErrorDetail errorDetail) {
        super(errorDetail != null ? errorDetail.getMessage() : "server error");
    }

    private ERAuthServerError(String message, Exception e) {
        super(message, e);
    }

    // Builds an error from the server's error response body
    public static ERAuthError createException(ResponseBody responseBody) {
        ERAuthError ex;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            ErrorResult errorResult = objectMapper.readValue(responseBody.charStream(), ErrorResult.class);
            return new ERAuthServerError(errorResult.getErrorDetail());
        } catch (JsonParseException | JsonMappingException e) {
            // The body stream has already been consumed by the parse, so logging the raw text is
            // best effort, and a failure here is ignored so the error is still returned.
            try {
                Log.e("ERSDK", "parse failed:" + responseBody.string());
            } catch (IOException | IllegalStateException ee) {

            }
            ex = new ERAuthServerError("server error", e);
        } catch (IOException e) {
            Log.e("ERSDK", "io error", e);
            ex = new ERAuthServerError("io error", e);
        }
        return ex;
    }

}
