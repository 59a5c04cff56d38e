package ru.briredor.client.activities.main.a.orders.create_order.create_order_views;

import android.content.Context;

import ru.briredor.client.activities.main.a.orders.order.order_views.PromoActionProductViewLayout;

/**
 * Строка продукта акции в оформленном заказе; выглядит так же, как в корзине.
 */
public class PromoActionProductForCreatedOrder extends PromoActionProductViewLayout {

    public PromoActionProductForCreatedOrder(Context context) {
        super(context);
    }
}
