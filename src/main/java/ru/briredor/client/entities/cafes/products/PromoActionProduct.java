/*
 * Product as used inside a promo action: cafe id, product id, images, name and description. Unlike
 * Product in the same package, it carries no Money amounts.
 */
package ru.briredor.client.entities.cafes.products;

import java.util.List;

public class PromoActionProduct {

    private long cafeId;
    private long productId;
    private List<String> productImages;
    private String productName;
    private String productDescription;

    /**
     * Values are stored without checks, so an empty or null image list reaches getProductImages()
     * unchanged.
     */
    public PromoActionProduct(long cafeId, long productId, List<String> productImages, String productName, String productDescription) {
        this.cafeId = cafeId;
        this.productId = productId;
        this.productImages = productImages;
        this.productName = productName;
        this.productDescription = productDescription;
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
}
