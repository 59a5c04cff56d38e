/*
 * A pager adapter that inflates one promo_action_page per CafePromoAction and fills it with the
 * logo, name, active dates and description. Glide loads the logo into a
 * RoundingSelectedCornersInTheImageView with its top corners rounded. Taps on the logo and on the
 * add icon go to optional listeners: the logo listener gets the action id and the add listener
 * gets the whole action. The listeners are read only when a tap happens, so they can be set after
 * pages exist. Because getItemPosition returns POSITION_NONE, each setPages call makes the pager
 * rebuild every page.
 */
package ru.briredor.client.tools.views.photos_view.cafe_action;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.o.profile.my_notes.PreviewPinViewDrawable;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.tools.views.photos_view.RoundingSelectedCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class PromoActionViewPagerAdapter extends PagerAdapter {

    private List<CafePromoAction> cafePromoActions = new ArrayList<>();
    /**
     * Used to inflate pages and as the Glide context, so it is kept for the adapter's lifetime.
     */
    private Context context;
    private AddClickListener addClickListener;
    private LogoClickListener logoClickListener;

    public PromoActionViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // It is inflated without a parent, so layout attributes on the XML root are ignored; the
        // container adds the view below with its own params.
        View view = layoutInflater.inflate(R.layout.promo_action_page, null);
        // position must fall within the current list; an empty list gives getCount 0, so no page
        // is then requested.
        final CafePromoAction cafePromoAction = cafePromoActions.get(position);

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        frameLayout.setBackgroundDrawable(new PreviewPinViewDrawable());

        RoundingSelectedCornersInTheImageView logo = (RoundingSelectedCornersInTheImageView) view.findViewById(R.id.action_logo);
        // Only the top corners are rounded, and the flags are set before the view's first layout
        // builds its path.
        logo.setParams(true, true, false, false);
        Random random = new Random();
        // A random signature gives each load a new cache key, so Glide fetches the logo again each
        // time a page is built.
        Glide.with(context).load(cafePromoAction.getActionLogo()).signature(new StringSignature(String.valueOf(random.nextInt()))).centerCrop()
            .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
            .error(R.drawable.maybeecoffee_image)
            .into(logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the null check the page works without a listener; the listener set at tap
                // time is the one called.
                if (logoClickListener != null) {
                    logoClickListener.onLogoClick(cafePromoAction.getActionId());
                }
            }
        });

        ImageView imageViewAdd = (ImageView) view.findViewById(R.id.image_view_add);
        ResourceHelper.setVectorSource(imageViewAdd, R.drawable.blue_add);
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onAddClick(cafePromoAction);
                }
            }
        });

        // These casts throw ClassCastException if the layout uses other view classes for these
        // ids.
        TextView actionName = (Header2TextView) view.findViewById(R.id.action_name);
        actionName.setText(cafePromoAction.getActionName());

        TextView activeFrom = (Label1TextView) view.findViewById(R.id.action_from);
        TextView activeTo = (Label1TextView) view.findViewById(R.id.action_to);
        // The pattern gives a two-digit day and month and a four-digit year, separated by dots.
        String textFrom = CalendarHelper.format(cafePromoAction.getActiveFrom(), "dd.MM.yyyy");
        String textTo = CalendarHelper.format(cafePromoAction.getActiveTo(), "dd.MM.yyyy");
        activeFrom.setText(textFrom);
        activeTo.setText(textTo);

        TextView actionDescription = (General2TextView) view.findViewById(R.id.action_description);
        actionDescription.setText(cafePromoAction.getActionDescription());

        // Index 0 inserts the page as the container's first child.
        container.addView(view, 0);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return cafePromoActions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public void setPages(List<CafePromoAction> cafePromoActions) {
        // The list is kept by reference, so later changes the caller makes to it reach the pager
        // only after another notifyDataSetChanged.
        this.cafePromoActions = cafePromoActions;
        notifyDataSetChanged();
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void setLogoClickListener(LogoClickListener logoClickListener) {
        this.logoClickListener = logoClickListener;
    }

    /**
     * Gets the whole action, while LogoClickListener gets only its id.
     */
    public interface AddClickListener {
        void onAddClick(CafePromoAction cafePromoAction);
    }

    public interface LogoClickListener {
        void onLogoClick(long actionId);
    }

}
