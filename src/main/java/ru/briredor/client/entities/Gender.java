package ru.briredor.client.entities;

/**
 * Пол пользователя
 */
public enum Gender {
    /**
     * There are only two values, and Gender.valueOf throws IllegalArgumentException for any other
     * string, including a different case.
     */
    Male, Female
}
