/*
 * Ties one promo action to its cafe and cafe network so all three can be passed around together.
 * The values come from the constructor and are returned unchanged by the getters.
 */
package ru.briredor.client.entities.cafes.promo_action;

import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;

public class ProfilePromoAction {

    private CafeNetwork cafeNetwork;
    private Cafe cafe;
    private CafePromoAction cafePromoAction;

    public ProfilePromoAction(CafeNetwork cafeNetwork, Cafe cafe, CafePromoAction cafePromoAction) {
        this.cafeNetwork = cafeNetwork;
        this.cafe = cafe;
        this.cafePromoAction = cafePromoAction;
    }

    public CafeNetwork getCafeNetwork() {
        return cafeNetwork;
    }

    public Cafe getCafe() {
        return cafe;
    }

    public CafePromoAction getCafePromoAction() {
        return cafePromoAction;
    }
}
