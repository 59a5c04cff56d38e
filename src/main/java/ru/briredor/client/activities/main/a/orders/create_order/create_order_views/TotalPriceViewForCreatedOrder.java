/*
 * Compound view for the totals row of an order: a money price, a coin price and a coin bonus. The
 * constructors run init, which inflates the layout and sets a coin icon on both coin fields.
 * setData writes the three values and hides each coin field whose value prints as zero.
 */
package ru.briredor.client.activities.main.a.orders.create_order.create_order_views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class TotalPriceViewForCreatedOrder extends FrameLayout {

    private TextView price;
    private TextView priceMacoin;
    private TextView bonusMacoin;

    public TotalPriceViewForCreatedOrder(@NonNull Context context) {
        super(context);
        init();
    }

    public TotalPriceViewForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TotalPriceViewForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TotalPriceViewForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init(){


        // The layout is inflated without a parent and attached by addView after the fields are
        // found.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.total_price_view_for_created_order, null);

        price = view.findViewById(R.id.price);
        priceMacoin = view.findViewById(R.id.price_macoin);

        //отрисовка иконки "монет"
        ResourceHelper.setVectorCompoundDrawble(priceMacoin, null, null, R.drawable.white_money, null);
        bonusMacoin = view.findViewById(R.id.bonus_macoin);
        //отрисовка иконки "монет"
        ResourceHelper.setVectorCompoundDrawble(bonusMacoin, null, null, R.drawable.white_money, null);

        addView(view);

    }

    /**
     * data1 is the money total shown with the currency, data2 is the coin price, and data3 is the
     * coin bonus.
     */
    public void setData(BigDecimal data1,BigDecimal data2,BigDecimal data3){

        // French number formatting groups thousands with a space and uses a comma for decimals, so
        // 1250.5 shows as "1 250,5".
        String sprice =  NumberFormat.getNumberInstance(Locale.FRANCE).format(data1);
        price.setText(sprice + " " + getContext().getResources().getString(R.string.currency));
        priceMacoin.setText(String.valueOf(data2));
        // The bonus is shown with a leading plus, so 15 reads as "+ 15".
        bonusMacoin.setText("+ " + data3);

        // The test uses BigDecimal.toString, so only a value of exactly "0" hides the bonus; a
        // value with a scale, such as 0.00, prints as "0.00" and stays visible. INVISIBLE keeps
        // the field's space in the layout.
        if(data3.toString().equals("0")){
            bonusMacoin.setVisibility(INVISIBLE);
        }else {
            bonusMacoin.setVisibility(VISIBLE);
        }

        // The coin price follows the same text rule as the bonus, checked on its own, so either
        // field can be hidden while the other stays visible.
        if(data2.toString().equals("0")){
            priceMacoin.setVisibility(INVISIBLE);
        }else {
            priceMacoin.setVisibility(VISIBLE);
        }

    }

}
