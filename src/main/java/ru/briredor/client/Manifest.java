/*
 * Exposes the app-specific C2D_MESSAGE permission name as a constant that other code can
 * reference.
 */
package ru.briredor.client;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ru.briredor.client.permission.C2D_MESSAGE";
  }

}
