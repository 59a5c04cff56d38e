/*
 * Carries one promo action's data: cafe and action ids, logo, name, description, three Money
 * amounts, a main product and extra products. It matches CafePromoAction field for field, except
 * that it has no activeFrom or activeTo dates.
 */
package ru.briredor.client.entities.cafes.promo_action;

import java.util.List;

import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.ixtalia.tools.money.Money;

public class PromoActionForOrder {

    private long cafeId;
    private long actionId;
    private String actionLogo;
    private String actionName;
    private String actionDescription;
    private Money price;
    private Money priceMacoin;
    private Money bonusMacoin;
    private PromoActionProduct product;
    /**
     * Extra products are held apart from the main product; an empty list and null both pass
     * through unchanged.
     */
    private List<PromoActionProduct> extraProducts;

    /**
     * Arguments follow field order, with the three Money amounts before product and extraProducts.
     * Nothing is validated or copied.
     */
    public PromoActionForOrder(long cafeId, long actionId, String actionLogo, String actionName, String actionDescription, Money price, Money priceMacoin, Money bonusMacoin, PromoActionProduct product, List<PromoActionProduct> extraProducts) {
        this.cafeId = cafeId;
        this.actionId = actionId;
        this.actionLogo = actionLogo;
        this.actionName = actionName;
        this.actionDescription = actionDescription;
        this.price = price;
        this.priceMacoin = priceMacoin;
        this.bonusMacoin = bonusMacoin;
        this.product = product;
        this.extraProducts = extraProducts;
    }

    public long getCafeId() {
        return cafeId;
    }

    public long getActionId() {
        return actionId;
    }

    public String getActionLogo() {
        return actionLogo;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionDescription() {
        return actionDescription;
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

    public PromoActionProduct getProduct() {
        return product;
    }

    public List<PromoActionProduct> getExtraProducts() {
        return extraProducts;
    }
}
