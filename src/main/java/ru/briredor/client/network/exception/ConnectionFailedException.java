/*
 * Builds a network exception whose message is a localized connection-failure prefix from the app's
 * string resources, followed by a detail text or by the cause's message.
 */
package ru.briredor.client.network.exception;

import android.content.Context;

import ru.briredor.client.network.R;

public class ConnectionFailedException extends NetworkException {

    public ConnectionFailedException(Context context, String detailMessage) {
        super(context.getResources().getString(R.string.connection_failed_exception_message) +
                detailMessage);
    }

    /**
     * The cause is kept for its stack trace, and its message is appended as is, so a cause with a
     * null message adds the text null.
     */
    public ConnectionFailedException(Context context, Throwable t) {
        super(context.getResources().getString(R.string.connection_failed_exception_message) +
                t.getMessage(), t);
    }
}
