/*
 * Four constants, each pairing people or cafes with a map or list view.
 */
package ru.briredor.client.entities;

public enum MDefaultFragmentSetting {

    PeopleMap, PeopleList, CafesMap, CafesList
}
