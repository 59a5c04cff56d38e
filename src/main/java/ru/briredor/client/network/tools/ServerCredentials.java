/*
 * Supplies URL parts: the https scheme, the API path prefix, and a host from the system property
 * briredor.server.
 */
package ru.briredor.client.network.tools;

class ServerCredentials {

    static final String hostName = System.getProperty("briredor.server", "203.0.113.1");
    static final String protocolPrefix = "https://";
    static final String apiPrefix = "/api/v1/";

}
