package ru.briredor.client.storage;

/**
 * Each database carries its own schema version, independent of the others.
 */
public class MigrationInfo {

    /**
     * @return - Version of app database
     */
    public static int getDatabaseVersion() {
        return 1;
    }

    /**
     * @return - Version of cart database
     */
    public static int getDatabaseCartVersion() {
        return 1;
    }

    public static int getDatabaseChatMessageVersion() {
        return 1;
    }

}
