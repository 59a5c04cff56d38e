/*
 * A checked exception whose four constructors pass the message and cause straight to Exception, so
 * callers must catch or declare it.
 */
package ru.ixtalia.tools.exception;

public class KnownException extends Exception{
    public KnownException() {
        super();
    }

    public KnownException(String detailMessage) {
        super(detailMessage);
    }

    public KnownException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public KnownException(Throwable throwable) {
        super(throwable);
    }
}
