/*
 * Compound view that shows one promo action of an order together with the products it includes.
 * The constructors run init, which inflates the layout, sets the star and coin icons, and keeps
 * the child views, including the product container. setData fills the logo, name, description and
 * both prices. It then rebuilds the container with one row for the main product followed by one
 * row per extra product, each built as a PromoActionProductForCreatedOrder holding only the
 * product name.
 */
package ru.briredor.client.activities.main.a.orders.create_order.create_order_views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.entities.cafes.promo_action.PromoActionForOrder;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class PromoActionForCreatedOrder extends FrameLayout {

    private ImageView logo;
    private TextView textViewPromoActionName;
    private TextView textViewPromoActionDescription;
    private TextView textViewPrice;
    private TextView textViewPriceMacoin;
    private ImageView star;

    private LinearLayout containerProducts;

    public PromoActionForCreatedOrder(@NonNull Context context) {
        super(context);
        init();
    }

    public PromoActionForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoActionForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PromoActionForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init(){


        // Inflated with no parent and added with addView at the end of init, so all fields are
        // looked up on the inflated tree first.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.promo_action_for_created_order, null);

        logo = view.findViewById(R.id.logo);
        star = view.findViewById(R.id.star);
        ResourceHelper.setVectorSource(star, R.drawable.promo_action_star);
        textViewPromoActionName = view.findViewById(R.id.promo_action_name);
        textViewPromoActionDescription = view.findViewById(R.id.promo_action_description);
        textViewPrice = view.findViewById(R.id.price);
        textViewPriceMacoin = view.findViewById(R.id.price_macoin);

        //отрисовка иконки "монет"
        ResourceHelper.setVectorCompoundDrawble(textViewPriceMacoin, null, null, R.drawable.white_money, null);

        containerProducts = view.findViewById(R.id.container_products);

        addView(view);

    }
    public void setData(PromoActionForOrder data){
        //настраиваем само представление

        PromoActionForOrder cafePromoAction = data;

        // The action logo is loaded with the same loading placeholder and fallback image that the
        // product view uses.
        Glide.with(getContext()).load(cafePromoAction.getActionLogo()).centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(logo);


        textViewPromoActionName.setText(cafePromoAction.getActionName());
        textViewPromoActionDescription.setText(cafePromoAction.getActionDescription());
        // Formatted in the French style, so 1250 shows as "1 250" followed by a space and the
        // currency string.
        String price = NumberFormat.getNumberInstance(Locale.FRANCE).format(cafePromoAction.getPrice().getValue());
        textViewPrice.setText(price + " " + getContext().getResources().getString(R.string.currency));
        textViewPriceMacoin.setText(String.valueOf(cafePromoAction.getPriceMacoin().getValue()));


        // Clearing first lets setData be called again on the same view without product rows from
        // an earlier call piling up.
        containerProducts.removeAllViews();
        // The main product always gets the first row, before any extra products.
        PromoActionProductForCreatedOrder v = new PromoActionProductForCreatedOrder(getContext());
        v.setData(cafePromoAction.getProduct().getProductName());
        containerProducts.addView(v);

        // The coin price is hidden only when its value prints exactly as "0"; INVISIBLE keeps its
        // space in the layout.
        if(cafePromoAction.getPriceMacoin().getValue().toString().equals("0")){
            textViewPriceMacoin.setVisibility(INVISIBLE);
        }else {
            textViewPriceMacoin.setVisibility(VISIBLE);
        }


        // Extra products are added in list order after the main product, so an action with two
        // extras ends up with three rows; an empty list leaves only the main product's row.
        for(int i  = 0;i< cafePromoAction.getExtraProducts().size(); i++){

             PromoActionProductForCreatedOrder view = new PromoActionProductForCreatedOrder(getContext());
             view.setData(cafePromoAction.getExtraProducts().get(i).getProductName());
             containerProducts.addView(view);
        }

    }

}
