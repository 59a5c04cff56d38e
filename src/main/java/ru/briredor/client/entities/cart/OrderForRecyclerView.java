/*
 * Declares an empty class with no fields or methods.
 */
package ru.briredor.client.entities.cart;

public class OrderForRecyclerView {
}
