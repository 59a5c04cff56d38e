/*
 * Compound view that shows one product line of an order. Every constructor runs init, which
 * inflates the layout once and caches its child views. setData then fills those views from a
 * Product: the first product image goes into the logo through Glide, the name and description are
 * copied, the money price is formatted with the currency string, and the coin price is hidden when
 * it is zero. setData may be called again on the same view to show another product.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.entities.cafes.products.Product;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class ProductViewForCreatedOrder extends FrameLayout {


    private TextView textViewName;
    private TextView textViewDescription;
    private TextView textViewPrice;
    private TextView textViewPriceMacoin;
    private ImageView productLogo;

    public ProductViewForCreatedOrder(@NonNull Context context) {
        super(context);
        init();
    }

    public ProductViewForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductViewForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProductViewForCreatedOrder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init(){


        // The layout is inflated without a parent and attached with addView below, so the child
        // views exist and can be looked up before the view joins this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.product_view_for_created_order, null);

        productLogo = view.findViewById(R.id.product_logo);
        textViewName = view.findViewById(R.id.name);
        textViewDescription = view.findViewById(R.id.description);
        textViewPrice = view.findViewById(R.id.price);
        textViewPriceMacoin = view.findViewById(R.id.price_macoin);

        //отрисовка иконки "монет"
        ResourceHelper.setVectorCompoundDrawble(textViewPriceMacoin, null, null, R.drawable.white_money, null);

        addView(view);

    }
    public void setData(Product data){

        //продукт
        Product product = data;
        // Only the first image is used; when the list is empty, logo stays an empty string instead
        // of the get(0) call failing on an empty list.
        String logo = "";
        if (!product.getProductImages().isEmpty()) {
            logo = product.getProductImages().get(0);
        }

        // While loading, the vector loading drawable is shown, and the fixed fallback image
        // appears if the load fails.
        Glide.with(getContext())
                .load(logo)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(productLogo);

        textViewName.setText(product.getProductName());
        textViewDescription.setText(product.getProductDescription());
        // The French number format puts a space between thousand groups and uses a comma for
        // decimals, so 1250.5 becomes "1 250,5" and then gets a space and the currency string
        // appended.
        String price = NumberFormat.getNumberInstance(Locale.FRANCE).format(product.getPrice().getValue()) + " " + getContext().getResources().getString(R.string.currency);;
        textViewPrice.setText(price);
        textViewPriceMacoin.setText(String.valueOf(product.getPriceMacoin().getValue()));

        // The zero test compares text, so the coin price is hidden only when its value prints
        // exactly as "0". INVISIBLE still reserves its space, which keeps the row layout the same.
        if(product.getPriceMacoin().getValue().toString().equals("0")){
            textViewPriceMacoin.setVisibility(INVISIBLE);
        }else {
            textViewPriceMacoin.setVisibility(VISIBLE);
        }


    }

}
