package com.obdanex.sdk.ersdk;

import com.obdanex.auth.ERAuthError;

import java.net.UnknownHostException;

import retrofit2.HttpException;

import timber.log.Timber;

/**
 * The ERError object has information for Errors which is occurred by ERSDK internal.
 */
public class ERError extends Throwable {

    private ERErrorCode mERErrorCode;

    /**
     * Creating error-object.
     *
     * @param errorCode ER Error code which is defined by ERSDK
     * @return created ERError object
     */
    public static ERError create(ERErrorCode errorCode) {
        return new ERError(errorCode);
    }

    /**
     * Creating error-object with custom error message
     * @param errorCode ER Error code which is defined by ERSDK
     * @param customReason custom Error message
     * @return created ERError object
     */
    public static ERError create(ERErrorCode errorCode, String customReason)
    {
        return new ERError(errorCode, customReason);
    }

    /**
     * Creating error-object.
     *
     * @param t check error-object converted from Throwable
     * @return created ERError object
     */
    public static ERError create(Throwable t) {
        // Anything not matched below, including a null t, ends up as ER_ERROR_CODE_GENERIC.
        ERErrorCode errorCode = ERErrorCode.ER_ERROR_CODE_GENERIC;

        // An ERAuthError is unwrapped to its cause and mapped again, which may take several steps.
        // An ERError is returned as the same instance, without logging or a new code.
        if (t instanceof ERAuthError)
            return create(((ERAuthError) t).getCause());
        else if (t instanceof ERError)
            return (ERError) t;

        // A null t is neither logged nor checked, and falls through to the generic code.
        if (t != null) {
            Timber.e(t, "Create ERError from throwable");

            // Any HTTP failure counts as a network error except 401, which maps to
            // CREDENTIAL_INVALID, not HTTP_UNAUTHORIZED. For example, 500 gives FAILED_NETWORK and
            // 401 gives CREDENTIAL_INVALID.
            if (t instanceof HttpException) {
                errorCode = ERErrorCode.ER_ERROR_CODE_FAILED_NETWORK;
                if (((HttpException) t).code() == 401) {
                    errorCode = ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID;
                }
            } else if (t instanceof UnknownHostException) {
                errorCode = ERErrorCode.ER_ERROR_CODE_FAILED_NETWORK;
            } else if (t instanceof ReflectiveOperationException) {
                errorCode = ERErrorCode.ER_ERROR_CODE_FAILED_TO_CREATE_EXECUTOR;
            } else if (t instanceof IllegalArgumentException) {
                errorCode = ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT;
            }
        }

        // t is not kept as the cause, so its stack trace only appears in the log written above.
        return new ERError(errorCode);
    }

    /**
     * Private, so every ERError comes from one of the create methods.
     */
    private ERError(ERErrorCode errorCode) {
        // The message is copied from the code's reason when the error is built. Later changes to
        // that reason do not change this message.
        super(errorCode.getERReason());
        mERErrorCode = errorCode;
    }

    /**
     * Private, so every ERError comes from one of the create methods.
     */
    private ERError(ERErrorCode errorCode, String customReason) {
        super(customReason);
        mERErrorCode = errorCode;
    }

    /**
     * Get ER-Error code.
     *
     * @return ER error code which is info related error code
     */
    public ERErrorCode getERErrorCode() {
        return mERErrorCode;
    }

    /**
     * ER Error-Code ID which client application can manage.
     */
    public static enum ERErrorCode {
        /**
         * Credential is not set.
         */
        ER_ERROR_CODE_NO_CREDENTIAL("Credential is not set."),

        /**
         * Credential is invalid.
         */
        ER_ERROR_CODE_CREDENTIAL_INVALID("Credential is invalid."),

        /**
         * Http unauthorized.
         */
        ER_ERROR_CODE_HTTP_UNAUTHORIZED("Http unauthorized."),

        /**
         * No server URL is set.
         */
        ER_ERROR_CODE_NO_SERVER_URL_ERROR("No Server URL setting error. Please call setConfig() to set URL"),

        /**
         * The server returned an error response.
         */
        ER_ERROR_CODE_ERROR_RESPONSE("Received an error response from Server."),

        /**
         * Invalid argument has been included in the method.
         */
        ER_ERROR_CODE_INVALID_ARGUMENT("Invalid argument."),

        /**
         * ERSDK internal error is occurred.
         */
        ER_ERROR_CODE_INTERNAL_ERROR("ERSDK internal error."),

        /**
         * Bad Request (400)
         */
        ER_ERROR_CODE_BAD_REQUEST("Bad Request."),

        /**
         * Network Error (WiFi, 4G etc.)
         */
        ER_ERROR_CODE_FAILED_NETWORK("Network error."),

        /**
         * Permission Error (error occur in the permission process)
         */
        ER_ERROR_CODE_PERMISSION_ERROR("Permission error."),

        /**
         * Personal info cannot be used in this process.
         */
        ER_ERROR_CODE_PERSONAL_INFO_ERROR("Personal information cannot be used."),

        /**
         * It is already activated.
         */
        ER_ERROR_CODE_APPLET_DOUBLE_STARTUP("Applet double startup."),

        /**
         * When the Applet was suspended, this error is occurred.
         */
        ER_ERROR_CODE_SUSPENDED_APPLET("The Applet is suspended by the operating company. Can not activate this applet. If the applet is already running, deactivate it."),

        /**
         * Failed to create Executor.
         */
        ER_ERROR_CODE_FAILED_TO_CREATE_EXECUTOR("Failed to create Executor."),

        /**
         * When the applet-data is invalid, this error is occurred.
         */
        ER_ERROR_CODE_INVALID_APPLET("It is internal error. The applet-data is invalid."),

        /**
         * When the block-data is invalid, this error is occurred.
         */
        ER_ERROR_CODE_INVALID_BLOCK("It is internal error. The block-data is invalid."),

        /**
         * When the block-core is invalid, this error is occurred.
         */
        ER_ERROR_CODE_INVALID_BLOCK_CORE("It is internal error. The block-core is invalid."),

        /**
         * It is invisible. Can not activate this applet.
         */
        ER_ERROR_CODE_INVISIBLE_APPLET("The applet is invisible. Can not activate this applet."),

        /**
         * It is activated. Can not remove this applet.
         */
        ER_ERROR_CODE_ACTIVATED_APPLET("The applet is activated. Can not remove this applet. Please deactivate it."),

        /**
         * It is running. Can not remove this applet.
         */
        ER_ERROR_CODE_RUNNING_APPLET("The applet is running. Can not remove this applet. Please wait for it to complete."),

        /**
         * User Preferences is not set. Can not activate this applet
         */
        ER_ERROR_CODE_NOT_SET_USER_PREF("User-Preferences are not set. Can not activate this applet."),

        /**
         * Applet is canceled.
         */
        ER_ERROR_CODE_APPLET_CANCELED("Applet is canceled."),

        /**
         * Failed to get the current location.
         */
        ER_ERROR_CODE_FAILED_TO_GET_CURRENT_LOCATION("Failed to get the current location."),

        /**
         * It is generic-error(unknown).
         */
        ER_ERROR_CODE_GENERIC("Generic error.");

        private final String mERReason;

        ERErrorCode(String erReason) {
            this.mERReason = erReason;
        }

        public String getERReason() {
            return mERReason;
        }
    }


}
