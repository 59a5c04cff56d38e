/*
 * Signals that no usable user location is available; its message comes from the app's localized
 * string resources.
 */
package ru.briredor.client.logic.userlocation;

import android.content.Context;

import ru.briredor.client.logic.R;
import ru.briredor.client.storage.exception.StorageException;

public class NoUserLocationException extends StorageException {

    public NoUserLocationException(Context context) {
        super(context.getString(R.string.no_user_location_exception));
    }
}
