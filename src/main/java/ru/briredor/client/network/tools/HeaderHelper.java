/*
 * Builds the two headers that authenticated calls share: "Authorization" as a bearer token and
 * "lang-id" as the decimal language id.
 */
package ru.briredor.client.network.tools;

import java.util.ArrayList;
import java.util.List;

public class HeaderHelper {

    public static PHeader generateAuthHeader(String authToken) {
        return new PHeader("Authorization", "Bearer " + authToken);
    }

    public static PHeader generateLangIdHeader(long langId) {
        return new PHeader("lang-id", Long.toString(langId));
    }

    /**
     * Returns a new mutable list with auth first, then lang-id; for token "abc" and id 2 the
     * values are "Bearer abc" and "2".
     */
    public static List<PHeader> generateAuthHeaderAndLangIdHeader(String authToken, long langId) {
        List<PHeader> headers = new ArrayList<>();
        headers.add(generateAuthHeader(authToken));
        headers.add(generateLangIdHeader(langId));
        return headers;
    }
}
