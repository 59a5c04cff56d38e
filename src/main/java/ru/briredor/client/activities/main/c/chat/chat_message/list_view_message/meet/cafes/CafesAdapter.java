/*
 * Backs an AdapterView whose rows show a cafe's logo, name, distance and address, and reports a
 * tapped row by its cafe id. getView reuses the ViewHolder cached in a recycled view's tag. Child
 * lookups and icon setup run only once, through init, when a row is first inflated. getCount,
 * getItem and getView all read the list set by setData. The click listener is read when a tap
 * happens, so it may be set at any time.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafes;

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
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CafesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so the adapter reports zero rows until setData is called.
     */
    private List<Cafe> cafes = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private CafeClickListener cafeClickListener;

    public CafesAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cafes.size();
    }

    @Override
    public Object getItem(int position) {
        return cafes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. hasStableIds returns false, so the view does not rely on these
        // ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View myView = convertView;
        final Cafe cafe = cafes.get(position);
        final ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. Its holder is stored as the
        // tag, so later calls skip the findViewById lookups.
        if (myView == null) {
            // With a null parent, the layout params on the item layout's root element are not
            // applied to the inflated view.
            myView = layoutInflater.inflate(R.layout.cafes_with_cafe_network_list_view_item, null);
            holder = new ViewHolder();
            init(holder, myView, position);
            myView.setTag(holder);
        } else {
            holder = (ViewHolder) myView.getTag();
        }

        // The listener is replaced on every call, so a recycled row reports the cafe now at its
        // position, captured as the final cafe.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cafeClickListener != null) {
                    cafeClickListener.onCafeClick(cafe.getCafeId());
                }
            }
        });

        // The logo shows a vector placeholder while loading and a fixed drawable if the load
        // fails.
        Glide.with(context)
                .load(cafe.getLogo())
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(holder.imageLogo);
        holder.name.setText(cafe.getCafeName());
        holder.distance.setText(cafe.getDistance());
        holder.street.setText(cafe.getAddress());

        return myView;
    }

    class ViewHolder {
        private LinearLayout linearLayout;
        private ImageView imageLogo;
        private TextView name;
        private TextView distance;
        private TextView street;
    }
    public void setData(List<Cafe> cafes) {
        // Keeps the caller's list reference, and notifyDataSetChanged makes the view rebuild its
        // visible rows from that list.
        this.cafes = cafes;
        notifyDataSetChanged();
    }

    /**
     * Runs once for each newly inflated row. It finds the child views and gives the distance and
     * street fields their icons; rebinding a recycled row does not repeat it.
     */
    private void init(ViewHolder holder, View myView, int position) {
        holder.linearLayout = (LinearLayout) myView.findViewById(R.id.linear_layout);
        holder.imageLogo = (RoundingAllCornersInTheImageView) myView.findViewById(R.id.image_logo);
        holder.name = (Header2TextView) myView.findViewById(R.id.name);
        holder.distance = (Label1TextView) myView.findViewById(R.id.distance);
        ResourceHelper.setVectorCompoundDrawble(holder.distance, R.drawable.arrow_distance, null, null, null);
        holder.street = (Label1TextView) myView.findViewById(R.id.street);
        ResourceHelper.setVectorCompoundDrawble(holder.street, R.drawable.street_pin, null, null, null);
    }


    public void setCafeClickListener(CafeClickListener cafeClickListener) {
        this.cafeClickListener = cafeClickListener;
    }

    /**
     * Receives only the id of the tapped cafe, taken from Cafe.getCafeId.
     */
    public interface CafeClickListener {
        void onCafeClick(long cafeId);
    }
}
