/*
 * Storage error built from a message or a cause, each passed straight to KnownException.
 */
package ru.briredor.client.storage.exception;

import ru.ixtalia.tools.exception.KnownException;

public class StorageException extends KnownException {

    public StorageException(String detailMessage) {
        super(detailMessage);
    }

    public StorageException(Throwable throwable) {
        super(throwable);
    }
}
