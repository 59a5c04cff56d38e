/*
 * Renders one promo action as a card: init inflates the card layout once, keeps its views in
 * fields and attaches it as this frame's single child, and setData later fills those views from a
 * PromoActionForOrder. setData can run many times on the same instance, as happens when a list
 * reuses the view, because it overwrites each text, starts a new logo load and rebuilds the
 * product rows from scratch. Every constructor ends in init, so the fields are set before any
 * setData call.
 */
package ru.briredor.client.activities.main.a.orders.order.order_views;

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
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class PromoActionForRecyclerView extends FrameLayout {
    private ImageView logo;
    private ImageView star;
    private TextView textViewPromoActionName;
    private TextView textViewPromoActionDescription;
    private TextView textViewPrice;
    private LinearLayout containerProducts;

    public PromoActionForRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public PromoActionForRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoActionForRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PromoActionForRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with a null parent drops the layout params declared on the layout's root, so
        // addView below gives the child this FrameLayout's default params instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.promo_action_for_recycler_view, null);

        // The casts require the layout to hold these custom view types under these ids; any other
        // widget there throws a ClassCastException here rather than later.
        logo = (RoundingAllCornersInTheImageView) view.findViewById(R.id.logo);

        star = (ImageView) view.findViewById(R.id.star);
        // The star icon is the same for every card, so it is set once here rather than in setData.
        ResourceHelper.setVectorSource(star, R.drawable.promo_action_star);

        textViewPromoActionName = (Header2TextView) view.findViewById(R.id.promo_action_name);
        textViewPromoActionDescription = (General2TextView) view.findViewById(R.id.promo_action_description);
        textViewPrice = (General1TextView) view.findViewById(R.id.price);

        containerProducts = (LinearLayout) view.findViewById(R.id.container_products);

        addView(view);
    }

    public void setData(PromoActionForOrder cafePromoAction) {
        // Glide shows the vector loading drawable while the logo loads and the fixed fallback
        // image if loading fails; because the request targets the same logo view, a reused card
        // gets the new image in place of the old one.
        Glide.with(getContext())
                .load(cafePromoAction.getActionLogo())
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(logo);


        textViewPromoActionName.setText(cafePromoAction.getActionName());
        textViewPromoActionDescription.setText(cafePromoAction.getActionDescription());

        // The French locale groups thousands with a space and uses a comma for decimals, so a
        // value of 1234.5 shows as "1 234,5" followed by the currency string.
        String price = NumberFormat.getNumberInstance(Locale.FRANCE).format(cafePromoAction.getPrice().getValue());
        textViewPrice.setText(price + " " + getContext().getResources().getString(R.string.currency));

        // Clearing first keeps rows from piling up when setData runs again on the same view; the
        // main product takes the first row and the extras follow in list order, so one main
        // product with two extras gives three rows.
        containerProducts.removeAllViews();
        PromoActionProductViewLayout mainPromoActionProduct = new PromoActionProductViewLayout(getContext());
        mainPromoActionProduct.setData(cafePromoAction.getProduct().getProductName());
        containerProducts.addView(mainPromoActionProduct);

        for (int j = 0; j < cafePromoAction.getExtraProducts().size(); j++) {
            PromoActionProductViewLayout promoActionProductViewLayout = new PromoActionProductViewLayout(getContext());
            promoActionProductViewLayout.setData(cafePromoAction.getExtraProducts().get(j).getProductName());
            containerProducts.addView(promoActionProductViewLayout);
        }
    }
}
