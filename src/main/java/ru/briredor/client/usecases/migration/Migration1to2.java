/*
 * Package-private class in the migration package that declares no members.
 */
package ru.briredor.client.usecases.migration;

class Migration1to2 {
}
