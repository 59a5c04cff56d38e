/*
 * Carries the connection of a request that has been sent; the constructor and getter are
 * package-private, so only this package can create or read it.
 */
package ru.briredor.client.network.tools;

import java.net.HttpURLConnection;

public class PResponse {
    private HttpURLConnection connection;

    PResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    HttpURLConnection getConnection() {
        return connection;
    }
}
