/*
 * Shows one product as a card with a rounded image, name, description and price, used inside
 * OrderAdapter's product rows. Each constructor runs init, which inflates the card layout and adds
 * it as the only child. setData then fills the views from a Product, loading its first image and
 * formatting its price with the currency label.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;

public class ProductForRecyclerView extends FrameLayout {

    private ImageView productLogo;
    private TextView textViewName;
    private TextView textViewDescription;
    private TextView textViewPrice;

    public ProductForRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public ProductForRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductForRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProductForRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then attached by addView below, which gives it the
        // FrameLayout's default layout params.
        View view = inflater.inflate(R.layout.product_view_layout, null);

        // These casts require the layout to hold these exact view types under these ids.
        productLogo = (RoundingAllCornersInTheImageView) view.findViewById(R.id.product_logo);
        textViewName = (General1TextView) view.findViewById(R.id.name);
        textViewDescription = (General2TextView) view.findViewById(R.id.description);
        textViewPrice = (General1TextView) view.findViewById(R.id.price);

        addView(view);
    }

    public void setData(Product product) {
        String logo = "";
        // Uses only the first image. With an empty image list the path stays as set above, instead
        // of reading index 0 of an empty list.
        if(!product.getProductImages().isEmpty()) logo = product.getProductImages().get(0);
        Glide.with(getContext())
                .load(logo)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(productLogo);
        textViewName.setText(product.getProductName());
        textViewDescription.setText(product.getProductDescription());

        // French number formatting uses a comma for decimals and a space-like grouping character.
        // So 1234.5 shows as 1 234,5, followed by a space and the currency string.
        String price = NumberFormat.getNumberInstance(Locale.FRANCE).format(product.getPrice().getValue());
        textViewPrice.setText(price + " " + getContext().getResources().getString(R.string.currency));
    }
}
