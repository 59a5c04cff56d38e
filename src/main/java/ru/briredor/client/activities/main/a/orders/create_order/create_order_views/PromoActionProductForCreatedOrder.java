package ru.briredor.client.activities.main.a.orders.create_order.create_order_views;

import android.content.Context;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.order.order_views.PromoActionProductViewLayout;

/**
 * Строка продукта акции в оформленном заказе: белый текст поверх затемнённого фона.
 */
public class PromoActionProductForCreatedOrder extends PromoActionProductViewLayout {

    public PromoActionProductForCreatedOrder(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.white));
    }
}
