/*
 * An error-code exception with the fixed code Unauthorized, an empty error message and a localized
 * text, keeping the response JSON.
 */
package ru.briredor.client.network.exception;

import android.content.Context;

import org.json.JSONObject;

import ru.briredor.client.network.R;

public class UnauthorizedException extends ErrorCodeRetrievedException {

    public UnauthorizedException(Context context, JSONObject response) {
        super(context.getResources().getString(R.string.unauthorized_exception_message),
                "Unauthorized", "", response);
    }
}
