/*
 * Checked exception that the use cases throw, mostly wrapping another failure. The cause-only
 * constructor reuses that cause's message as its own.
 */
package ru.briredor.client.usecases.exception;

public class UCException extends Exception {

    public UCException() {
    }

    public UCException(String detailMessage) {
        super(detailMessage);
    }

    public UCException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UCException(Throwable throwable) {
        super(throwable.getMessage(), throwable);
    }
}
