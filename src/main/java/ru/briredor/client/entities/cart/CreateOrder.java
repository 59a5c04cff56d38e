/*
 * Holds the data of one order as values fixed in the constructor: identity and status, address and
 * image, promo actions, products, and several Money amounts with a flag for paying by macoins.
 * There are no setters, so every field keeps the value it was given. The two lists are the same
 * references the caller passed, so later changes the caller makes to them show through the
 * getters.
 */
package ru.briredor.client.entities.cart;

import java.util.List;

import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.promo_action.PromoActionForOrder;
import ru.ixtalia.tools.money.Money;

public class CreateOrder {
    private long orderId;
    private int statusId;
    private String statusName;
    private String address;
    private String image;
    private List<PromoActionForOrder> promoActionForOrders;
    private List<Product> products;
    private Money totalPrice;
    private Money totalPriceMacoin;
    private Money totalBonusMacoin;
    private Money availableMacoins;
    /**
     * Set only from the constructor argument; nothing in this class checks it against
     * availableMacoins or totalPriceMacoin.
     */
    private boolean isPayByMacoins;

    /**
     * Assigns each argument to the field of the same name with no checks, so null lists, strings
     * or Money values are stored as given.
     */
    public CreateOrder(long orderId, int statusId, String statusName, String address, String image,
                       List<PromoActionForOrder> promoActionForOrders, List<Product> products, Money totalPrice,
                       Money totalPriceMacoin, Money totalBonusMacoin, Money availableMacoins, boolean isPayByMacoins) {
        this.orderId = orderId;
        this.statusId = statusId;
        this.statusName = statusName;
        this.address = address;
        this.image = image;
        this.promoActionForOrders = promoActionForOrders;
        this.products = products;
        this.totalPrice = totalPrice;
        this.totalPriceMacoin = totalPriceMacoin;
        this.totalBonusMacoin = totalBonusMacoin;
        this.availableMacoins = availableMacoins;
        this.isPayByMacoins = isPayByMacoins;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public List<PromoActionForOrder> getPromoActionForOrders() {
        return promoActionForOrders;
    }

    public List<Product> getProducts() {
        return products;
    }

    public Money getTotalPrice() {
        return totalPrice;
    }

    public Money getTotalPriceMacoin() {
        return totalPriceMacoin;
    }

    public Money getTotalBonusMacoin() {
        return totalBonusMacoin;
    }

    public Money getAvailableMacoins() {
        return availableMacoins;
    }

    public boolean isPayByMacoins() {
        return isPayByMacoins;
    }
}
