/*
 * Signals a server reply that could not be interpreted, prefixing the detail text or the cause's
 * message with a localized resource string; login wraps JSON read failures in it.
 */
package ru.briredor.client.network.exception;

import android.content.Context;

import ru.briredor.client.network.R;

public class InvalidResponseException extends NetworkException {

    public InvalidResponseException(Context context, String detailMessage) {
        super(context.getResources().getString(R.string.invalid_response_exception_message) +
                detailMessage);
    }

    public InvalidResponseException(Context context, Throwable t) {
        super(context.getResources().getString(R.string.invalid_response_exception_message) +
                t.getMessage(), t);
    }
}
