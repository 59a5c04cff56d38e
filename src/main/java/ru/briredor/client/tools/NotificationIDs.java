/*
 * Holds one shared integer constant, GEOLOCATION_SERVICE, set to 1001.
 */
package ru.briredor.client.tools;

public class NotificationIDs {
    public static final int GEOLOCATION_SERVICE = 1001;
}
