/*
 * Carries a server-reported error code and message together with the whole JSON response. Callers
 * can then branch on the code and still read other fields of the reply, as login does for
 * InvalidUserData.
 */
package ru.briredor.client.network.exception;

import android.content.Context;

import org.json.JSONObject;

import ru.briredor.client.network.R;

public class ErrorCodeRetrievedException extends NetworkException {

    private String errorCode;
    private String errorMessage;
    private JSONObject response;

    public ErrorCodeRetrievedException(Context context, String errorCode, String errorMessage,
                                       JSONObject response) {
        // The message is a resource template formatted with the error code and the error message
        // as its two arguments.
        super(context.getResources().getString(R.string.unexpected_error_code_exception_message,
                errorCode, errorMessage));
        init(errorCode, errorMessage, response);
    }

    /**
     * Lets subclasses supply a ready message, as UnauthorizedException does with its own resource
     * text.
     */
    public ErrorCodeRetrievedException(String exceptionMessage, String errorCode, String errorMessage,
                                       JSONObject response) {
        super(exceptionMessage);
        this.response = response;
        init(errorCode, errorMessage, response);
    }

    /**
     * Both constructors store the three values here, and the getters return them unchanged.
     */
    private void init(String errorCode, String errorMessage, JSONObject response) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.response = response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getResponse() {
        return response;
    }
}
