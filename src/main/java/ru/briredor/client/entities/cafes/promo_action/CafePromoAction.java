/*
 * Describes one promo action of a cafe: ids, logo, name, an active period given by two Calendar
 * values, a description, a main product, extra products and three Money amounts. The constructor
 * fills every field once, and the getters return the stored references. There are no setters and
 * no derived values.
 */
package ru.briredor.client.entities.cafes.promo_action;

import java.util.Calendar;
import java.util.List;

import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.ixtalia.tools.money.Money;

public class CafePromoAction {

    private long cafeId;
    private long actionId;
    private String actionLogo;
    private String actionName;
    /**
     * The Calendar objects are stored as passed, so the caller and this object share the same
     * instances. The class itself does not compare activeFrom with activeTo.
     */
    private Calendar activeFrom;
    private Calendar activeTo;
    private String actionDescription;
    private PromoActionProduct product;
    private List<PromoActionProduct> extraProducts;
    private Money price;
    private Money priceMacoin;
    private Money bonusMacoin;

    /**
     * Parameter order differs from field order: the three Money amounts come before product and
     * extraProducts, so positional calls must follow this signature.
     */
    public CafePromoAction(long cafeId, long actionId, String actionLogo, String actionName, Calendar activeFrom, Calendar activeTo, String actionDescription, Money price, Money priceMacoin, Money bonusMacoin, PromoActionProduct product, List<PromoActionProduct> extraProducts) {
        this.cafeId = cafeId;
        this.actionId = actionId;
        this.actionLogo = actionLogo;
        this.actionName = actionName;
        this.activeFrom = activeFrom;
        this.activeTo = activeTo;
        this.actionDescription = actionDescription;
        this.product = product;
        this.extraProducts = extraProducts;
        this.price = price;
        this.priceMacoin = priceMacoin;
        this.bonusMacoin = bonusMacoin;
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

    public Calendar getActiveFrom() {
        return activeFrom;
    }

    public Calendar getActiveTo() {
        return activeTo;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public PromoActionProduct getProduct() {
        return product;
    }

    public List<PromoActionProduct> getExtraProducts() {
        return extraProducts;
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
