/*
 * Describes one order within a cafe network: the network and cafe ids, the order id, names and
 * logos for display, the cafe's promo actions, the products and two Money totals. Values come only
 * from the constructor and are returned unchanged by the getters, since there are no setters.
 */
package ru.briredor.client.entities.cart;

import java.util.List;

import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.promo_action.PromoActionForOrder;
import ru.ixtalia.tools.money.Money;

public class Order {
    private long cafeNetworkId;
    private long cafeId;
    private long orderId;
    private String cafeNetworkLogo;
    private String cafeNetworkName;
    private String selectedCafeName;
    /**
     * Same list reference as passed to the constructor; no copy is made, so edits to the caller's
     * list show here.
     */
    private List<PromoActionForOrder> cafePromoActions;
    private List<Product> products;
    /**
     * Stored as given; the class does not recompute it from products or promo actions.
     */
    private Money totalPrice;
    private Money totalPriceMacoin;
    private String logoProduct;

    /**
     * Parameters follow the field order, so totalPrice comes before totalPriceMacoin. Swapping the
     * two Money arguments would compile but store them in the wrong fields.
     */
    public Order(long cafeNetworkId, long cafeId, long orderId, String cafeNetworkLogo, String cafeNetworkName,
                 String selectedCafeName, List<PromoActionForOrder> cafePromoActions, List<Product> products,
                 Money totalPrice, Money totalPriceMacoin, String logoProduct) {
        this.cafeNetworkId = cafeNetworkId;
        this.cafeId = cafeId;
        this.orderId = orderId;
        this.cafeNetworkLogo = cafeNetworkLogo;
        this.cafeNetworkName = cafeNetworkName;
        this.selectedCafeName = selectedCafeName;
        this.cafePromoActions = cafePromoActions;
        this.products = products;
        this.totalPrice = totalPrice;
        this.totalPriceMacoin = totalPriceMacoin;
        this.logoProduct = logoProduct;
    }

    public long getCafeNetworkId() {
        return cafeNetworkId;
    }

    public long getCafeId() {
        return cafeId;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getCafeNetworkLogo() {
        return cafeNetworkLogo;
    }

    public String getCafeNetworkName() {
        return cafeNetworkName;
    }

    public String getSelectedCafeName() {
        return selectedCafeName;
    }

    public List<PromoActionForOrder> getCafePromoActions() {
        return cafePromoActions;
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

    public String getLogoProduct() {
        return logoProduct;
    }
}
