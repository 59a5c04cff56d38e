/*
 * Pairs a cafe's promo-action list with a flag saying whether promo actions are to be shown. It
 * mirrors how ContentProducts holds product content next to it in a cafe profile.
 */
package ru.briredor.client.entities.cafes.promo_action;

import java.util.List;

public class ContentCafePromoActions {

    private List<CafePromoAction> cafePromoActions;
    private boolean isShowPromoActions;

    public ContentCafePromoActions(List<CafePromoAction> cafePromoActions, boolean isShowPromoActions) {
        this.cafePromoActions = cafePromoActions;
        this.isShowPromoActions = isShowPromoActions;
    }

    public List<CafePromoAction> getCafePromoActions() {
        return cafePromoActions;
    }

    public boolean isShowPromoActions() {
        return isShowPromoActions;
    }
}
