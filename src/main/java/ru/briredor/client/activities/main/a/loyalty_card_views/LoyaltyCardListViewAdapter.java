/*
 * Shows the user's loyalty cards as list rows for a BaseAdapter-backed list. getView reuses
 * inflated rows through a ViewHolder kept in each row's tag and fills it from the LoyaltyCard at
 * that position. Glide loads the logo straight into an ImageView. The background image goes to an
 * ImageTarget that wraps each drawable in a LoyaltyCardListViewBackground. A tap on a row is sent
 * to the optional TouchLoyaltyCardListener with the card's network id and card id.
 */
package ru.briredor.client.activities.main.a.loyalty_card_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.cart.LoyaltyCard;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class LoyaltyCardListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before any data arrives; setData later swaps in the caller's
     * list itself, not a copy.
     */
    private List<LoyaltyCard> loyaltyCardList;
    private LayoutInflater layoutInflater;
    /**
     * May stay null; the row click handler checks for null, so with no listener taps do nothing.
     */
    private TouchLoyaltyCardListener touchLoyaltyCardListener;

    public LoyaltyCardListViewAdapter(Context context) {
        loyaltyCardList = new ArrayList<>();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return loyaltyCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.loyaltyCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and hasStableIds returns false to match, so ids cannot tell rows
        // apart.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView = convertView;
        ViewHolder holder;
        final LoyaltyCard loyaltyCard = loyaltyCardList.get(position);
        // A null convertView means a new row: inflate it, look up its child views once, and keep
        // them in the tag so later binds skip findViewById.
        if(myView == null) {
            myView = layoutInflater.inflate(R.layout.loyalty_card_view_item, null);
            holder = new ViewHolder();
            initializeComponents(holder, myView);
            myView.setTag(holder);
        } else {
            holder = (ViewHolder) myView.getTag();
        }

        // Runs on every bind, so a recycled row gets this card's background and not the one left
        // from its earlier position.
        downloadImageAndSetBackground(holder.backgroundLayout, loyaltyCard.getImage());

        // Replaced on each bind because a recycled row would otherwise report its previous card;
        // the final loyaltyCard is captured for the handler.
        holder.layoutClickListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(touchLoyaltyCardListener != null) {
                    touchLoyaltyCardListener.touchLoyaltyCard(loyaltyCard.getNetworkId(), loyaltyCard.getId());
                }
            }
        });

        // A new placeholder vector is created on every bind; if the logo fails to load, the fixed
        // error image is shown instead.
        Glide
            .with(this.context)
            .load(loyaltyCard.getLogo())
            .centerCrop()
            .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
            .error(R.drawable.maybeecoffee_image)
            .into(holder.logo);
        holder.name.setText(loyaltyCard.getName());
        holder.statusCard.setText(loyaltyCard.getStatusCard());
        holder.macoinsCard.setText(loyaltyCard.getMacoinsCard());
        // Both branches set visibility because a recycled row keeps the marker state of whatever
        // card it showed before.
        if(loyaltyCard.isNewOrder()) {
            holder.marker.setVisibility(View.VISIBLE);
        } else {
            holder.marker.setVisibility(View.GONE);
        }
        return myView;
    }

    /**
     * Loads into the FrameLayout background through ImageTarget instead of an ImageView.
     * ImageTarget shows the placeholder while loading, then the loaded image or the error
     * drawable. One target is kept per layout so a new load replaces the pending one.
     */
    private void downloadImageAndSetBackground(FrameLayout backgroundLayout, String image) {
        // The target is stored in a keyed tag on the background layout itself, so it stays with
        // that layout as the row is recycled.
        ImageTarget target = (ImageTarget) backgroundLayout.getTag(R.id.background_layout);
        if (target == null) {
            target = new ImageTarget(backgroundLayout);
            backgroundLayout.setTag(R.id.background_layout, target);
        }
        Glide
            .with(this.context)
            .load(image)
            .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
            .error(R.drawable.maybeecoffee_image)
            .into(target);
    }

    private void initializeComponents(ViewHolder holder, View myView) {
        // Runs once per inflated row; the money icon and the green marker do not depend on the
        // card, so they are set here and not in getView.
        holder.backgroundLayout = (FrameLayout) myView.findViewById(R.id.background_layout);
        holder.layoutClickListener = (LinearLayout) myView.findViewById(R.id.layout_click_listener);
        holder.logo = (RoundingAllCornersInTheImageView) myView.findViewById(R.id.logo);
        holder.name = (TextView) myView.findViewById(R.id.name);
        holder.statusCard = (TextView) myView.findViewById(R.id.status_card);
        holder.macoinsCard = (TextView) myView.findViewById(R.id.macoins_card);
        ResourceHelper.setVectorCompoundDrawble(holder.macoinsCard, null, null, R.drawable.white_money, null);
        holder.marker = (ImageView) myView.findViewById(R.id.marker);
        ResourceHelper.setVectorSource(holder.marker, R.drawable.green_circle);
    }

    public void setData(List<LoyaltyCard> loyaltyCardList) {
        this.loyaltyCardList = loyaltyCardList;
        // Tells the list to rebuild its rows, which calls getCount and getView again against the
        // new list.
        notifyDataSetChanged();
    }

    public void setTouchLoyaltyCardListener(TouchLoyaltyCardListener touchLoyaltyCardListener) {
        this.touchLoyaltyCardListener = touchLoyaltyCardListener;
    }

    /**
     * Класс для установки картинки в качестве бэкграунда.
     */
    class ImageTarget extends SimpleTarget<GlideDrawable> {
        private FrameLayout backgroundLayout;
        public ImageTarget(FrameLayout backgroundLayout) {
            this.backgroundLayout = backgroundLayout;
        }

        @Override
        public void onResourceReady(GlideDrawable avatar, GlideAnimation<? super GlideDrawable> glideAnimation) {
            // Each Glide state (placeholder, loaded image, error drawable) goes through the same
            // wrapper, so all of them get the same rounded frame and dark overlay.
            setImageBackground(avatar);
        }
        @Override
        public void onLoadStarted(Drawable placeholder) {
            setImageBackground(placeholder);
        }
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            setImageBackground(errorDrawable);
        }
        /**
         * Nothing happens when the load is cleared, so the layout keeps whatever background it
         * last had.
         */
        @Override
        public void onLoadCleared(Drawable placeholder) {}

        private void setImageBackground(Drawable content) {
            // A new background drawable is made on each callback, and setting it makes the layout
            // redraw with the new content.
            backgroundLayout.setBackgroundDrawable(new LoyaltyCardListViewBackground(content));
        }
    }
    /**
     * Класс для управления элементами
     */
    class ViewHolder {
        /**
         * Filled once by initializeComponents and then read by getView for every later bind of the
         * same row.
         */
        private FrameLayout backgroundLayout;
        private LinearLayout layoutClickListener;
        private ImageView logo;
        private TextView name, statusCard, macoinsCard;
        private ImageView marker;
    }

    /**
     * Интерфейс для оповещения слушателя,
     * что пользователь нажал на карту лояльности.
     */
    public interface TouchLoyaltyCardListener {
        /**
         * The network id comes first, then the card id, in the same order the click handler in
         * getView passes them.
         */
        void touchLoyaltyCard(long networkId, long cardId);
    }
}
