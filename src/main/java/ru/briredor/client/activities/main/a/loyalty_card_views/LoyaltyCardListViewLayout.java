/*
 * A ListView that owns its LoyaltyCardListViewAdapter: the constructor builds and installs it,
 * setData forwards each card list to it, and getListViewAdapter hands it out so callers can set it
 * up further.
 */
package ru.briredor.client.activities.main.a.loyalty_card_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

import ru.briredor.client.entities.cart.LoyaltyCard;

/**
 * Список карт лояльности. Адаптер создаётся в конструкторе, чтобы его слушателя можно было
 * задать сразу после findViewById.
 */
public class LoyaltyCardListViewLayout extends ListView {
    private LoyaltyCardListViewAdapter adapter;

    public LoyaltyCardListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new LoyaltyCardListViewAdapter(context);
        setAdapter(adapter);
    }

    public LoyaltyCardListViewAdapter getListViewAdapter() {
        return adapter;
    }

    /**
     * Replaces the cards held by the adapter; redrawing is left to the adapter.
     */
    public void setData(List<LoyaltyCard> loyaltyCardList) {
        adapter.setData(loyaltyCardList);
    }
}
