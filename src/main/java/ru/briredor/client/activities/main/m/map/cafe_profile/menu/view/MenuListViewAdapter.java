/*
 * Backs a list of menu products. getView reuses a recycled row or inflates a new one, keeps its
 * child views in a ViewHolder stored as the row's tag, and fills the row from the Product at that
 * position, loading the first product image with Glide. setGoodsCafe swaps in a new list and asks
 * the list to redraw. Taps on the add icon and on the row's click area go to optional listeners:
 * AddClickListener gets the whole Product and OnProductClickListener gets only its id.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.menu.view;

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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class MenuListViewAdapter extends BaseAdapter {

    /**
     * Optional; while null, taps on the add icon are ignored.
     */
    private AddClickListener addClickListener;

    /**
     * Optional; while null, taps on the row's click area are ignored.
     */
    private OnProductClickListener onProductClickListener;

    /**
     * Holds the children of one inflated row so a recycled row skips the findViewById lookups; it
     * is attached to the row with setTag and read back with getTag.
     */
    class ViewHolder {

        private ImageView logo;

        private ImageView imageViewAdd;

        private TextView name;

        private TextView description;

        private TextView bonus;

        private TextView price;

        private TextView priceMacoin;

        private LinearLayout layoutClickListener;

    }

    /**
     * Starts empty, so getCount returns 0 until setGoodsCafe is called; after that it is the
     * caller's own list object, not a copy.
     */
    private List<Product> products = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Needed after construction for Glide requests and for the currency string in getView.
     */
    private Context context;

    public MenuListViewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and hasStableIds returns false, so row identity rests on
        // position alone.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that already carries its ViewHolder as a tag;
        // only a null one needs inflating and lookup.
        View myView = convertView;
        final Product product = products.get(position);
        ViewHolder holder;
        if (myView == null) {
            // Inflated with a null parent, so the row is not attached here; the list adds the
            // returned view itself.
            myView = layoutInflater.inflate(R.layout.menu_list_view_item, null);
            holder = new ViewHolder();
            initializeComponents(holder, myView, position);
            myView.setTag(holder);
        } else {
            holder = (ViewHolder) myView.getTag();
        }
        // Only the first image is shown; with no images the empty path is passed to Glide as is.
        String imagePath = "";
        if (!product.getProductImages().isEmpty()){
            imagePath = product.getProductImages().get(0);
        }
        Glide.with(context)
                .load(imagePath)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                .error(R.drawable.maybeecoffee_image)
                .into(holder.logo);
        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // callback of the product it showed before.
        holder.imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onAddClick(product);
                }
            }
        });
        holder.layoutClickListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onProductClickListener != null) {
                    // The id is read from the current list at tap time using the bound position,
                    // not from the captured product.
                    onProductClickListener.productClick(products.get(position).getProductId());
                }
            }
        });
        holder.name.setText(product.getProductName());
        holder.description.setText(product.getProductDescription());
        holder.bonus.setText("+ " + product.getBonusMacoin().getValue());
        // Grouped with French number rules, so 1234.5 becomes "1 234,5", then the currency string
        // is appended after a space.
        String price = NumberFormat.getNumberInstance(Locale.FRANCE).format(product.getPrice().getValue());
        holder.price.setText(price + " " + context.getResources().getString(R.string.currency));
        holder.priceMacoin.setText(String.valueOf(product.getPriceMacoin().getValue()));
        // The badge is made INVISIBLE, not GONE, when the value prints as "0", so it keeps its
        // space and the row layout does not shift; the else branch is needed because a recycled
        // row may have been hidden before.
        if(product.getBonusMacoin().getValue().toString().equals("0")) {
            holder.bonus.setVisibility(View.INVISIBLE);
        } else {
            holder.bonus.setVisibility(View.VISIBLE);
        }
        if(product.getPriceMacoin().getValue().toString().equals("0")) {
            holder.priceMacoin.setVisibility(View.INVISIBLE);
        } else {
            holder.priceMacoin.setVisibility(View.VISIBLE);
        }
        return myView;
    }

    /**
     * Runs once per inflated row; the casts require each layout id to resolve to a view of that
     * type, or a ClassCastException is thrown.
     */
    private void initializeComponents(ViewHolder holder, View myView, int position) {
        holder.logo = (RoundingAllCornersInTheImageView) myView.findViewById(R.id.image_goods);
        holder.imageViewAdd = (ImageView) myView.findViewById(R.id.image_view_add);
        ResourceHelper.setVectorSource(holder.imageViewAdd, R.drawable.blue_add);
        holder.name = (Header2TextView) myView.findViewById(R.id.name);
        holder.description = (General2TextView) myView.findViewById(R.id.goods_description);
        holder.bonus = (TextView) myView.findViewById(R.id.text_view_bonus);
        ResourceHelper.setVectorCompoundDrawble(holder.bonus, null, null, R.drawable.white_money, null);
        holder.price = (General1TextView) myView.findViewById(R.id.text_view_price);
        holder.priceMacoin = (TextView) myView.findViewById(R.id.text_view_prise_macoin);
        ResourceHelper.setVectorCompoundDrawble(holder.priceMacoin, null, null, R.drawable.white_money, null);
        holder.layoutClickListener = (LinearLayout) myView.findViewById(R.id.latout_click_listener);
    }

    /**
     * Stores the given list itself and asks the attached list view to rebuild its rows.
     */
    public void setGoodsCafe(List<Product> cafeList) {
        this.products = cafeList;
        notifyDataSetChanged();
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    /**
     * Gets the full Product whose add icon was tapped.
     */
    public interface AddClickListener {
        void onAddClick(Product product);
    }

    public void setOnProductClickListener(OnProductClickListener onProductClickListener) {
        this.onProductClickListener = onProductClickListener;
    }

    /**
     * Gets only the id of the tapped product.
     */
    public interface OnProductClickListener {
        void productClick(long productId);
    }

}
