/*
 * Shows a BigDecimal total as text, followed by a space and the currency string.
 */
package ru.briredor.client.activities.main.a.orders.order.order_views;

import android.content.Context;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.textview.Header2TextView;

/**
 * Итоговая сумма корзины с валютой, например "1 234,5 ₽".
 */
public class TotalPriceView extends Header2TextView {

    public TotalPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BigDecimal total) {
        // Locale.FRANCE groups thousands with a space-like separator and uses a decimal comma, and
        // the number format keeps at most three fraction digits, so 1234.5678 becomes 1 234,568.
        setText(NumberFormat.getNumberInstance(Locale.FRANCE).format(total) + " " + getResources().getString(R.string.currency));
    }
}
