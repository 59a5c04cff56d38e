/*
 * Pairs a cafe's product list with a flag saying whether products are to be shown. Both come from
 * the constructor, with no setters.
 */
package ru.briredor.client.entities.cafes.products;

import java.util.List;

public class ContentProducts {

    private List<Product> productList;
    private boolean isShowProduct;

    public ContentProducts(List<Product> productList, boolean isShowProduct) {
        this.productList = productList;
        this.isShowProduct = isShowProduct;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public boolean isShowProduct() {
        return isShowProduct;
    }
}
