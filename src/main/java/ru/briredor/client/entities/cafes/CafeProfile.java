/*
 * Bundles the parts of a cafe profile: the network, the cafe itself, its product content and its
 * promo-action content. Each part is its own object built elsewhere and is only held and returned
 * here.
 */
package ru.briredor.client.entities.cafes;

import ru.briredor.client.entities.cafes.products.ContentProducts;
import ru.briredor.client.entities.cafes.promo_action.ContentCafePromoActions;

public class CafeProfile {

    private CafeNetwork cafeNetwork;
    private Cafe cafe;
    private ContentProducts contentProducts;
    private ContentCafePromoActions contentCafePromoActions;

    /**
     * No argument is checked, so any part may be null and callers of the getters must handle that.
     */
    public CafeProfile(CafeNetwork cafeNetwork, Cafe cafe, ContentProducts contentProducts, ContentCafePromoActions contentCafePromoActions) {
        this.cafeNetwork = cafeNetwork;
        this.cafe = cafe;
        this.contentProducts = contentProducts;
        this.contentCafePromoActions = contentCafePromoActions;
    }

    public CafeNetwork getCafeNetwork() {
        return cafeNetwork;
    }

    public Cafe getCafe() {
        return cafe;
    }

    public ContentProducts getContentProducts() {
        return contentProducts;
    }

    public ContentCafePromoActions getContentCafePromoActions() {
        return contentCafePromoActions;
    }
}
