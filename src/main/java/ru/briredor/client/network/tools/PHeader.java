/*
 * Immutable name and value of one HTTP header, stored as given with no trimming or validation.
 */
package ru.briredor.client.network.tools;

/**
 * HTTP-заголовок запроса или ответа.
 */
public class PHeader {

    private final String name;
    private final String value;

    public PHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
