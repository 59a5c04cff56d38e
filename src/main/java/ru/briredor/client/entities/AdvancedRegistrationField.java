/*
 * Five named registration fields as plain enum constants, without behaviour.
 */
package ru.briredor.client.entities;

public enum AdvancedRegistrationField {
    FirstName,
    Languages,
    Avatar,
    Gender,
    BirthDate
}
