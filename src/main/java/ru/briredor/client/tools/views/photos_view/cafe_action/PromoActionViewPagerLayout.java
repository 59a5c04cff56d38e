package ru.briredor.client.tools.views.photos_view.cafe_action;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;

/**
 * Листаемые promo-акции кафе, по одной на страницу.
 */
public class PromoActionViewPagerLayout extends ViewPager {

    // Created here, so listeners can be set on it right after inflation.
    private PromoActionViewPagerAdapter adapter;

    public PromoActionViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new PromoActionViewPagerAdapter(context);
        setAdapter(adapter);
    }

    public PromoActionViewPagerAdapter getPagerAdapter() {
        return adapter;
    }

    public void setData(List<CafePromoAction> cafePromoActions) {
        adapter.setPages(cafePromoActions);
    }
}
