/*
 * Sends a prepared request only when Android reports an active network, otherwise it throws
 * NetworkException with the localized no-internet message. On success it wraps the request's
 * HttpURLConnection in a PResponse.
 */
package ru.briredor.client.network.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.briredor.client.network.R;
import ru.briredor.client.network.exception.NetworkException;

public class ExecuteHelper {

    public static PResponse executeSync(Context appContext, PRequest request) throws NetworkException {

        if (!isOnline(appContext)) {
            throw new NetworkException(appContext.getString(R.string.no_internet_connection));
        }
        // The same connection object passes from request to response; nothing here reads from it.
        return new PResponse(request.getConnection());
    }

    private static boolean isOnline(Context appContext) {
        ConnectivityManager cm =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and a network that is
        // still connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
