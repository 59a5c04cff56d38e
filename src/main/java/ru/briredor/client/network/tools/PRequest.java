/*
 * Wraps an HttpURLConnection that is ready to send; its getter is package-private, so only code in
 * this package, such as ExecuteHelper, can reach it.
 */
package ru.briredor.client.network.tools;

import java.net.HttpURLConnection;

public class PRequest {
    private HttpURLConnection connection;

    public PRequest(HttpURLConnection connection) {
        this.connection = connection;
    }

    HttpURLConnection getConnection() {
        return connection;
    }
}
