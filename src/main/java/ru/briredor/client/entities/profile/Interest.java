/*
 * Immutable id and name of one interest; UserProfile and UserProfileNetwork each hold a list of
 * these.
 */
package ru.briredor.client.entities.profile;

public class Interest {

    private final long id;
    private final String name;

    public Interest(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
