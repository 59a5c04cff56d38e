/*
 * Holds one product's ids, name, description, an image list kept as a JSON array string, and three
 * BigDecimal amounts, as a value for storage. Every field is set by the full constructor and
 * afterwards only read, since the class has getters and no setters.
 */
package ru.briredor.client.storage.cart.entities;

import java.math.BigDecimal;

/**
 * Информация о продукте для хранения
 */
public class ProductForStorage {

    private long cafeId;

    private long productId;

    /**
     * JSON массив изображений продукта
     */
    private String jSONArrayProductImages;

    private String productName;

    private String productDescription;

    /**
     * BigDecimal keeps decimal amounts exact, including their scale, so 1.50 and 1.5 stay distinct
     * values here.
     */
    private BigDecimal price;

    private BigDecimal priceMacoin;

    private BigDecimal bonusMacoin;

    /**
     * An instance built here has ids of 0 and null in every String and BigDecimal field.
     */
    public ProductForStorage() {
    }

    /**
     * Each argument is stored as given with no validation; String and BigDecimal are immutable, so
     * the shared references cannot change afterwards.
     */
    public ProductForStorage(long cafeId, long productId, String jSONArrayProductImages, String productName,
                             String productDescription, BigDecimal price, BigDecimal priceMacoin,
                             BigDecimal bonusMacoin) {
        this.cafeId = cafeId;
        this.productId = productId;
        this.jSONArrayProductImages = jSONArrayProductImages;
        this.productName = productName;
        this.productDescription = productDescription;
        this.price = price;
        this.priceMacoin = priceMacoin;
        this.bonusMacoin = bonusMacoin;
    }

    public long getCafeId() {
        return cafeId;
    }

    public long getProductId() {
        return productId;
    }

    public String getJSONArrayProductImages() {
        return jSONArrayProductImages;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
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


}
