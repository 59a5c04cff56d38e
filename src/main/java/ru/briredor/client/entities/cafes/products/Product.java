/*
 * One product of a cafe: the cafe id, product id, image strings, name, description and three Money
 * amounts. All values are set by the constructor and only read afterwards.
 */
package ru.briredor.client.entities.cafes.products;

import java.util.List;

import ru.ixtalia.tools.money.Money;

public class Product {

    private long cafeId;
    private long productId;
    private List<String> productImages;
    private String productName;
    private String productDescription;
    /**
     * Three Money amounts are kept separately: price, priceMacoin and bonusMacoin. Nothing here
     * converts between them or checks that they are present.
     */
    private Money price;
    private Money priceMacoin;
    private Money bonusMacoin;

    /**
     * Argument order is ids, images, texts, then the three amounts in the same order as the
     * fields.
     */
    public Product(long cafeId, long productId, List<String> productImages, String productName, String productDescription, Money price, Money priceMacoin, Money bonusMacoin) {
        this.cafeId = cafeId;
        this.productId = productId;
        this.productImages = productImages;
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

    public List<String> getProductImages() {
        return productImages;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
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
