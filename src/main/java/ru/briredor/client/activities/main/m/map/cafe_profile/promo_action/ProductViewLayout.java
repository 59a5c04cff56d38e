/*
 * Custom RelativeLayout that inflates the product_view layout into itself and shows one product's
 * image, name and description. Every constructor calls init, which looks up the child views and
 * attaches one click handler to the click area. That handler reads the productId and
 * productClickListener fields at tap time, so a later setter call changes what a tap reports.
 * setGeneralProductData and setExtraProductData run the same steps.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.promo_action;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;

public class ProductViewLayout extends RelativeLayout {

    /**
     * Optional; while null, taps are ignored.
     */
    private ProductClickListener productClickListener;

    private ImageView productLogo;

    private TextView textViewName;

    private TextView textViewDescription;

    private LinearLayout layoutClickListener;

    /**
     * Reported to the listener on tap; stays 0, the long default, until a setter runs.
     */
    private long productId;

    public ProductViewLayout(Context context) {
        super(context);
        init();
    }

    public ProductViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProductViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's children to this view, and the
        // returned view is this layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.product_view, this);
        productLogo = (RoundingAllCornersInTheImageView) view.findViewById(R.id.product_logo);
        layoutClickListener = (LinearLayout) view.findViewById(R.id.latout_click_listener);
        // Set only once; the handler reads productId and productClickListener on each tap, so no
        // re-binding is needed when the data changes.
        layoutClickListener.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productClickListener != null) {
                    productClickListener.onProductClick(productId);
                }
            }
        });
        textViewName = (General1TextView) view.findViewById(R.id.name);
        textViewDescription = (General2TextView) view.findViewById(R.id.description);
    }

    /**
     * Shows the loading drawable while Glide fetches the logo and a fixed error image if loading
     * fails; the listener is stored last and replaces any earlier one.
     */
    public void setGeneralProductData(long productId, String logo, String name, String description, ProductClickListener productClickListener) {
        this.productId = productId;
        Glide.with(getContext())
                .load(logo)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(productLogo);
        textViewName.setText(name);
        textViewDescription.setText(description);
        this.productClickListener = productClickListener;
    }

    /**
     * Does exactly what setGeneralProductData does: stores the id, loads the logo, sets both texts
     * and replaces the listener.
     */
    public void setExtraProductData(long productId, String logo, String name, String description, ProductClickListener productClickListener) {
        this.productId = productId;
        Glide.with(getContext())
                .load(logo)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(productLogo);
        textViewName.setText(name);
        textViewDescription.setText(description);
        this.productClickListener = productClickListener;
    }

    /**
     * Gets the id that was stored by the most recent setter call.
     */
    public interface ProductClickListener {
        void onProductClick(long productId);
    }
}
