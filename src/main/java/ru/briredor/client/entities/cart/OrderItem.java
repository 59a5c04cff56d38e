package ru.briredor.client.entities.cart;

/**
 * Позиция заказа в списке заказов: товар или акция.
 */
public class OrderItem {

    private final long id;
    private final String name;

    public OrderItem(long id, String name) {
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
