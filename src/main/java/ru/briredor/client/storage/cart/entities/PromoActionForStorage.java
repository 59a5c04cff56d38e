/*
 * Holds one promo action's ids, logo, texts and three BigDecimal amounts as a storage value. Its
 * promoted product and its extra products are kept as JSON text, an object and an array, rather
 * than as typed fields. Values are fixed by the full constructor and only read through getters.
 */
package ru.briredor.client.storage.cart.entities;

import java.math.BigDecimal;

/**
 * Информация о промо продукте для хранения
 */
public class PromoActionForStorage {

    private long cafeId;

    private long actionId;

    /**
     * Логотип для экшина
     */
    private String actionLogo;

    private String actionName;

    private String actionDescription;

    /**
     * The three amounts are BigDecimal, so decimal values and their scale are kept exactly; any of
     * them may be null, because nothing here checks them.
     */
    private BigDecimal price;

    private BigDecimal priceMacoin;

    private BigDecimal bonusMacoin;

    /**
     * JSON объект с инфой о промо продукте
     */
    private String jSONObjectProduct;

    /**
     * JSON массив с инфой о дополнительных продуктах к экшину
     */
    private String jSONArrayExtraProducts;

    /**
     * Ids stay 0 and every reference field stays null, because the class has no setters.
     */
    public PromoActionForStorage() {
    }

    /**
     * Stores all ten arguments unchanged, including the two JSON strings, which are not parsed or
     * validated here.
     */
    public PromoActionForStorage(long cafeId, long actionId, String actionLogo, String actionName,
                                 String actionDescription, BigDecimal price, BigDecimal priceMacoin,
                                 BigDecimal bonusMacoin, String jSONObjectProduct, String jSONArrayExtraProducts) {
        this.cafeId = cafeId;
        this.actionId = actionId;
        this.actionLogo = actionLogo;
        this.actionName = actionName;
        this.actionDescription = actionDescription;
        this.price = price;
        this.priceMacoin = priceMacoin;
        this.bonusMacoin = bonusMacoin;
        this.jSONObjectProduct = jSONObjectProduct;
        this.jSONArrayExtraProducts = jSONArrayExtraProducts;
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

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getPriceMacoin() {
        return priceMacoin;
    }

    public BigDecimal getBonusMacoin() {
        return bonusMacoin;
    }

    /**
     * Returns the raw JSON object text; a caller must parse it to get the product's fields.
     */
    public String getJSONObjectProduct() {
        return jSONObjectProduct;
    }

    /**
     * Returns the raw JSON array text of extra products, or null if none was given.
     */
    public String getJSONArrayExtraProducts() {
        return jSONArrayExtraProducts;
    }
}
