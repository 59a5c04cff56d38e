/*
 * Feeds a RecyclerView with one search button followed by one logo per cafe network. Position 0 is
 * always the search item, so every other adapter position p maps to list index p - 1. That is why
 * getItemCount adds one and onBindViewHolder subtracts one. Taps on either kind of item go to the
 * single ItemClickListener, if one is set. setData replaces the whole list and redraws every item.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_networks;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.chat.CafeNetworks;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CafeNetworksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty, so before setData is called the adapter shows just the search item.
     */
    private List<CafeNetworks> cafeNetworks = new ArrayList<>();
    /**
     * The two view type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private final int ITEM_TYPE_SEARCH = 1;
    private final int ITEM_TYPE_CAFE_NETWORK = 2;
    private ItemClickListener itemClickListener;

    public CafeNetworksAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == ITEM_TYPE_SEARCH) {
            View v = inflater.inflate(R.layout.search_view_item, parent, false);
            holder = new SearchViewHolder(v);
        } else if (viewType == ITEM_TYPE_CAFE_NETWORK) {
            View v = inflater.inflate(R.layout.cafe_networks_view_item, parent, false);
            holder = new CafeNetworksViewHolder(v);
        } else {
            // getItemViewType only returns the two known types, so this branch is reached only if
            // that method changes.
            throw new RuntimeException("Invalid viewType in onCreateViewHolder");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Search holders need no binding here, because their icon and click handler are set once
        // in the SearchViewHolder constructor.
        if (holder instanceof CafeNetworksViewHolder) {
            CafeNetworksViewHolder vh = (CafeNetworksViewHolder) holder;
            // Position p loads the logo of cafeNetworks.get(p - 1), so position 1 shows the first
            // network. A vector placeholder is shown while loading, and a fixed drawable is shown
            // if the load fails.
            Glide.with(context)
                    .load(cafeNetworks.get(position - 1).getLogo())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(vh.logo);

            // The listener is attached again on every bind, so a recycled view reports the network
            // at its current position. The listener field is read at tap time, so a listener set
            // later still receives taps.
            vh.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onCafeNetworkClick(cafeNetworks.get(position - 1).getCafeNetworkId());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The extra slot is the search item. With 3 networks this returns 4, and an empty list
        // still returns 1; a null list passed to setData makes this throw.
        return cafeNetworks.size() + 1;
    }

    // The first item is always the search button; cafe networks follow it.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_SEARCH : ITEM_TYPE_CAFE_NETWORK;
    }

    public void setData(List<CafeNetworks> cafeNetworks) {
        // Keeps the caller's list reference rather than a copy, so later changes the caller makes
        // to that list show up on the next rebind.
        this.cafeNetworks = cafeNetworks;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onCafeNetworkClick receives the id of the tapped network; onSearchClick takes no data.
     */
    public interface ItemClickListener {
        void onCafeNetworkClick(long cafeNetworkId);
        void onSearchClick();
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView search;

        public SearchViewHolder(View v) {
            super(v);
            // The icon and click handler are set once here, since the search item never shows
            // different data.
            search = (ImageView) v.findViewById(R.id.search);
            ResourceHelper.setVectorSource(search, R.drawable.search_in_contour);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSearchClick();
                    }
                }
            });
        }
    }

    private class CafeNetworksViewHolder extends RecyclerView.ViewHolder {

        private ImageView logo;

        public CafeNetworksViewHolder(View v) {
            super(v);
            logo = (RoundingAllCornersInTheImageView) v.findViewById(R.id.logo);
        }
    }
}
