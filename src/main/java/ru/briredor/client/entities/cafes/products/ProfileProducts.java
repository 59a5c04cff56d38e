/*
 * Groups a cafe network, one cafe and a product list into a single object. Each is kept by
 * reference and returned unchanged by its getter.
 */
package ru.briredor.client.entities.cafes.products;

import java.util.List;

import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;

public class ProfileProducts {

    private CafeNetwork cafeNetwork;
    private Cafe cafe;
    private List<Product> productList;

    public ProfileProducts(CafeNetwork cafeNetwork, Cafe cafe, List<Product> productList) {
        this.cafeNetwork = cafeNetwork;
        this.cafe = cafe;
        this.productList = productList;
    }

    public CafeNetwork getCafeNetwork() {
        return cafeNetwork;
    }

    public Cafe getCafe() {
        return cafe;
    }

    public List<Product> getProductList() {
        return productList;
    }
}
