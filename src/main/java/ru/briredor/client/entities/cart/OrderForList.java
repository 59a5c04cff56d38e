/*
 * Represents one order as a row of an order list: id, cafe id, logo, cafe address, its OrderItem
 * list, status id and name, and three Money amounts. Fields are set once by the constructor and
 * read through getters.
 */
package ru.briredor.client.entities.cart;

import java.util.List;

import ru.ixtalia.tools.money.Money;

public class OrderForList {
    private long id;
    private long cafeId;
    private String logo;
    private String cafeAddress;
    private List<OrderItem> orderItems;
    /**
     * A long here, whereas CreateOrder keeps its status id as an int.
     */
    private long statusId;
    private String statusName;
    private Money price;
    private Money priceMacoin;
    private Money bonusMacoin;

    /**
     * Stores each argument without checks, and keeps the orderItems list by reference. Because
     * price, priceMacoin and bonusMacoin are three parameters of the same type, their order
     * matters.
     */
    public OrderForList(long id, long cafeId, String logo, String cafeAddress, List<OrderItem> orderItems,
                        long statusId, String statusName, Money price, Money priceMacoin, Money bonusMacoin) {
        this.id = id;
        this.cafeId = cafeId;
        this.logo = logo;
        this.cafeAddress = cafeAddress;
        this.orderItems = orderItems;
        this.statusId = statusId;
        this.statusName = statusName;
        this.price = price;
        this.priceMacoin = priceMacoin;
        this.bonusMacoin = bonusMacoin;
    }

    public long getId() {
        return id;
    }

    public long getCafeId() {
        return cafeId;
    }

    public String getLogo() {
        return logo;
    }

    public String getCafeAddress() {
        return cafeAddress;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public long getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public Money getPrice() {
        return price;
    }

    public Money getPriceMacoin() {
        return priceMacoin;
    }

    public Money getBonusMacoin() {
        return bonusMacoin;
    }
}
