/*
 * A General2TextView that adds only setData, which shows a single product name as the whole text.
 */
package ru.briredor.client.activities.main.a.orders.order.order_views;

import android.content.Context;

import ru.briredor.client.tools.views.textview.General2TextView;

/**
 * Строка с названием одного продукта внутри карточки акции.
 */
public class PromoActionProductViewLayout extends General2TextView {

    public PromoActionProductViewLayout(Context context) {
        super(context);
    }

    public void setData(String productName) {
        setText(productName);
    }
}
