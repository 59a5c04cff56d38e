/*
 * Feeds a ListView with rows built from a list of cafe previews. Each row shows a cafe's name,
 * distance, address and logo, plus a star when the cafe has promo actions. Tapping a row passes
 * the cafe's id, network id and logo URL to the registered listener. Rows are recycled through a
 * ViewHolder kept in the view's tag, and setCafesAndNeedUpdate replaces the whole list and
 * triggers a redraw.
 */
package ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CafeListViewAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before any data is set; setCafesAndNeedUpdate swaps in a
     * whole new list rather than editing this one.
     */
    private List<CafePreview> cafesList = new ArrayList<>();
    private boolean needUpdate = true;

    /**
     * Receives row taps; the adapter calls it only after one has been registered, and a tap with
     * none registered does nothing.
     */
    public interface TouchCafesListViewListener {
        void openCafesProfile(long cafesId, long cafeNetworkId, String urlLogo);
    }

    private LayoutInflater layoutInflater;
    private Context context;
    private TouchCafesListViewListener touchCafesListViewListener;

    public CafeListViewAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cafesList.size();
    }

    @Override
    public Object getItem(int position) {
        return cafesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and hasStableIds returns false to match.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that already carries its ViewHolder in its tag,
        // so inflation and findViewById run only when a fresh row is built.
        View myView = convertView;
        final CafePreview cafePreview = cafesList.get(position);
        ViewHolder holder;
        if (myView == null) {
            myView = layoutInflater.inflate(R.layout.cafes_list_view_item, null);

            holder = new ViewHolder();
            initializeComponents(holder, myView);

            myView.setTag(holder);
        } else {
            holder = (ViewHolder) myView.getTag();
        }

        holder.name.setText(cafePreview.getName());
        holder.distance.setText(cafePreview.getDistance());
        holder.address.setText(cafePreview.getAddress());
        // The click listener is replaced on every bind so that it captures this position's
        // cafePreview; a recycled row keeps no link to the cafe it showed before.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchCafesListViewListener != null) {
                    touchCafesListViewListener.openCafesProfile(cafePreview.getCafeId(),
                            cafePreview.getCafeNetworkId(), cafePreview.getLogo());
                }
            }
        });
        // Loads the logo URL into the row's image, cropped to fill it, showing the loading
        // drawable until it arrives and the error drawable if loading fails.
        Glide.with(context)
                .load(cafePreview.getLogo())
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.loading_drawable, null))
                .error(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.error_drawable, null))
                .into(holder.logo);
        // Visibility is set in both branches because a recycled row may still hold the star state
        // of the cafe it showed before.
        if (cafePreview.isHasActions()) {
            holder.star.setVisibility(View.VISIBLE);
        } else {
            holder.star.setVisibility(View.GONE);
        }

        return myView;
    }

    /**
     * Runs once per inflated row: it looks up the child views and sets the icons that are the same
     * for every cafe, so getView only fills in per-cafe data.
     */
    private void initializeComponents(ViewHolder holder, View myView) {
        holder.linearLayout = (LinearLayout) myView.findViewById(R.id.linear_layout);
        holder.name = (Header2TextView) myView.findViewById(R.id.name);
        holder.distance = (Label1TextView) myView.findViewById(R.id.distance);
        ResourceHelper.setVectorCompoundDrawble(holder.distance,
                R.drawable.arrow_distance, null, null, null);
        holder.address = (Label1TextView) myView.findViewById(R.id.street);
        ResourceHelper.setVectorCompoundDrawble(holder.address,
                R.drawable.street_pin, null, null, null);
        holder.logo = (RoundingAllCornersInTheImageView) myView.findViewById(R.id.image_logo);
        holder.star = (ImageView) myView.findViewById(R.id.star);
        ResourceHelper.setVectorSource(holder.star, R.drawable.promo_action_star);
    }

    class ViewHolder {
        LinearLayout linearLayout;
        private TextView name;
        private TextView distance;
        private TextView address;
        private ImageView logo;
        private ImageView star;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then tells the ListView to redraw;
     * the list must not be null, since getCount calls size on it.
     */
    public void setCafesAndNeedUpdate(List<CafePreview> cafeList) {
        this.cafesList = cafeList;
        notifyDataSetChanged();
    }

    public void setTouchCafesListViewListener(TouchCafesListViewListener
                                                      touchCafesListViewListener) {
        this.touchCafesListViewListener = touchCafesListViewListener;
    }
}
