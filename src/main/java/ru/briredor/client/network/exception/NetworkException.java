/*
 * Network error built from a message, a cause or both, each passed straight to KnownException;
 * CreatePinApi wraps transport and JSON failures in it.
 */
package ru.briredor.client.network.exception;

import ru.ixtalia.tools.exception.KnownException;

public class NetworkException extends KnownException {

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }
}
