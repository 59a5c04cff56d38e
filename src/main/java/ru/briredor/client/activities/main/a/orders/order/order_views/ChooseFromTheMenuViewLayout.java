/*
 * Shows a clickable row with a rounded logo image and a fixed arrow icon, and reports taps to an
 * optional listener. Each constructor runs init, which inflates the row layout into this view,
 * wires the tap handler and keeps the logo view. After that, setData can be called at any time to
 * load an image by path into the logo.
 */
package ru.briredor.client.activities.main.a.orders.order.order_views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class ChooseFromTheMenuViewLayout extends RelativeLayout {

    /**
     * Set once in init and drawn into by setData, so setData relies on init having run, which
     * every constructor ensures.
     */
    private ImageView logo;
    /**
     * Null until setLayoutClickListener is called. The tap handler reads it at click time, so a
     * listener set after construction still gets taps, and a tap with none set is ignored.
     */
    private LayoutClickListener layoutClickListener;

    public ChooseFromTheMenuViewLayout(Context context) {
        super(context);
        init();
    }

    public ChooseFromTheMenuViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChooseFromTheMenuViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChooseFromTheMenuViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        // Passing this as the root attaches the inflated layout to this view, so lookups through
        // view find the children of this layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.choose_from_the_menu, this);
        LinearLayout linearLayoutClickListener = (LinearLayout) view.findViewById(R.id.layout_click_listener);
        linearLayoutClickListener.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutClickListener != null) layoutClickListener.onLayoutClick();
            }
        });

        // The layout must hold the rounded image view type under this id, or the cast throws when
        // the row is built.
        logo = (RoundingAllCornersInTheImageView) view.findViewById(R.id.logo);

        ImageView imageGo = (ImageView) view.findViewById(R.id.image_go);
        ResourceHelper.setVectorSource(imageGo, R.drawable.blue_go);
    }

    public void setData(String imagePath) {
        // Glide shows the loading vector while the image loads and the fixed fallback drawable if
        // the load fails, cropping the image to fill the logo bounds.
        Glide.with(getContext())
                .load(imagePath)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(logo);
    }

    public void setLayoutClickListener(LayoutClickListener layoutClickListener) {
        this.layoutClickListener = layoutClickListener;
    }

    public interface LayoutClickListener {
        void onLayoutClick();
    }
}
