/*
 * Feeds a RecyclerView a flat list of rows built from one Order: a cafe-name row, a promo-actions
 * section, a products section, a total and a place-order button. getItemCount, getItemViewType and
 * onBindViewHolder all derive positions from the same layout, with the promo and product lists
 * placed between fixed rows, so the three must change together. setData replaces the order and
 * rebinds every row. Taps on the add-promo, add-product and button rows go through one optional
 * RecyclerItemClickListener, which is read at click time.
 */
package ru.briredor.client.activities.main.a.orders.order.order_views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.entities.cart.Order;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. They only
     * need to be distinct from each other.
     */
    private final int ITEM_TYPE_CAFE_NAME = 1;
    private final int ITEM_TYPE_PROMO_ACTION_HEADER = 2;
    private final int ITEM_TYPE_PROMO_ACTION = 3;
    private final int ITEM_TYPE_ADD_PROMO_ACTION = 4;
    private final int ITEM_TYPE_PRODUCT_HEADER = 5;
    private final int ITEM_TYPE_PRODUCT = 6;
    private final int ITEM_TYPE_ADD_PRODUCT = 7;
    private final int ITEM_TYPE_TOTAL = 8;
    private final int ITEM_TYPE_BLUE_BUTTON = 9;

    /**
     * Null until setData is called. While it is null the adapter reports no rows, so the methods
     * that read it without a check are not reached.
     */
    private Order order;
    private Context context;
    private RecyclerItemClickListener recyclerItemClickListener;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Rows are inflated with parent but attachToRoot false, so each row gets the
        // RecyclerView's layout params and the RecyclerView adds it itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(viewType == ITEM_TYPE_CAFE_NAME) {
            v = inflater.inflate(R.layout.cafe_name_view_item, parent, false);
            holder = new CafeNameViewHolder(v);
        } else if(viewType == ITEM_TYPE_PROMO_ACTION_HEADER) {
            v = inflater.inflate(R.layout.select_promo_action_recycler_view_item, parent, false);
            holder = new PromoActionHeaderViewHolder(v);
        } else if(viewType == ITEM_TYPE_PROMO_ACTION) {
            v = inflater.inflate(R.layout.promo_action_recycler_view_item, parent, false);
            holder = new PromoActionViewHolder(v);
        } else if(viewType == ITEM_TYPE_ADD_PROMO_ACTION) {
            v = inflater.inflate(R.layout.add_promo_action_recycler_view_item, parent, false);
            holder = new AddPromoActionViewHolder(v);
        } else if(viewType == ITEM_TYPE_PRODUCT_HEADER) {
            v = inflater.inflate(R.layout.select_product_recycler_view_item, parent, false);
            holder = new ProductHeaderViewHolder(v);
        } else if(viewType == ITEM_TYPE_PRODUCT) {
            v = inflater.inflate(R.layout.product_recycler_view_item, parent, false);
            holder = new ProductViewHolder(v);
        } else if(viewType == ITEM_TYPE_ADD_PRODUCT) {
            v = inflater.inflate(R.layout.add_product_recycler_view_item, parent, false);
            holder = new AddProductViewHolder(v);
        } else if(viewType == ITEM_TYPE_TOTAL) {
            v = inflater.inflate(R.layout.total_recycler_view_item, parent, false);
            holder = new TotalViewHolder(v);
        } else if(viewType == ITEM_TYPE_BLUE_BUTTON) {
            v = inflater.inflate(R.layout.blue_button_recycler_view_item, parent, false);
            holder = new BlueButtonViewHolder(v);
        } else {
            // Reached only for a code not listed above. getItemViewType returns none, so this
            // catches the two methods going out of step.
            throw new RuntimeException("Invalid viewType in onCreateViewHolder");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch turns the adapter position into a list index by subtracting the fixed rows
        // before it. Header, add and button rows take nothing from the order and are not bound
        // here.
        if(holder instanceof CafeNameViewHolder) {
            CafeNameViewHolder vh = (CafeNameViewHolder) holder;
            vh.textViewCafeName.setText(order.getSelectedCafeName());
        }
        if(holder instanceof PromoActionViewHolder) {
            PromoActionViewHolder vh = (PromoActionViewHolder) holder;
            // Promo actions start after the cafe-name and header rows, so position 2 maps to index
            // 0.
            position = position - 2;
            vh.promoActionForRecyclerView.setData(order.getCafePromoActions().get(position));
        }
        if(holder instanceof ProductViewHolder) {
            ProductViewHolder vh = (ProductViewHolder) holder;
            // Products follow the cafe name, promo header, P promo rows, add-promo row and product
            // header. With P = 2 the first product is at position 6, and 6 - (4 + 2) gives index
            // 0.
            position = position - (4 + order.getCafePromoActions().size());
            vh.productForRecyclerView.setData(order.getProducts().get(position));
        }
        if(holder instanceof TotalViewHolder) {
            TotalViewHolder vh = (TotalViewHolder) holder;
            vh.totalPriceView.setData(order.getTotalPrice().getValue());
            // The total is hidden when the order has neither promo actions nor products. It is set
            // visible again otherwise, because holders are reused.
            if(order.getCafePromoActions().isEmpty() && order.getProducts().isEmpty()) {
                vh.totalPriceView.setVisibility(View.GONE);
            } else {
                vh.totalPriceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Seven fixed rows plus one row per promo action and one per product. For example, 2
        // promos and 3 products give 12 rows, and no order gives 0.
        int count = 0;
        if(order != null) {
            count = 7;
            count += order.getCafePromoActions().size();
            count += order.getProducts().size();
        }
        return count;
    }

    // Layout: cafe name, promo header, promo actions, add promo, product header, products, add product, total, button
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // With P promos and N products the positions are: 0 cafe name, 1 promo header, 2 to 1+P
        // promos, 2+P add promo, 3+P product header, 4+P to 3+P+N products, 4+P+N add product,
        // 5+P+N total, 6+P+N button. For P = 2 and N = 3: promos 2-3, add promo 4, header 5,
        // products 6-8, add product 9, total 10, button 11.
        if(position == 0) {
            viewType = ITEM_TYPE_CAFE_NAME;
        }
        else if(position == 1) {
            viewType = ITEM_TYPE_PROMO_ACTION_HEADER;
        }
        else if(position >= 2 && position < 2 + order.getCafePromoActions().size()) {
            viewType = ITEM_TYPE_PROMO_ACTION;
        }
        else if(position == 2 + order.getCafePromoActions().size()) {
            viewType = ITEM_TYPE_ADD_PROMO_ACTION;
        }
        else if(position == 3 + order.getCafePromoActions().size()) {
            viewType = ITEM_TYPE_PRODUCT_HEADER;
        }
        else if(position >= 4 + order.getCafePromoActions().size()
                && position < 4 + order.getCafePromoActions().size() + order.getProducts().size()) {
            viewType = ITEM_TYPE_PRODUCT;
        }
        else if(position == 4 + order.getCafePromoActions().size() + order.getProducts().size()) {
            viewType = ITEM_TYPE_ADD_PRODUCT;
        }
        else if(position == 5 + order.getCafePromoActions().size() + order.getProducts().size()){
            viewType = ITEM_TYPE_TOTAL;
        }
        else if(position == 6 + order.getCafePromoActions().size() + order.getProducts().size()) {
            viewType = ITEM_TYPE_BLUE_BUTTON;
        }
        else {
            // Only positions at or past getItemCount reach this. order is not null-checked here
            // because a null order yields no rows.
            throw new RuntimeException("Invalid viewType in getItemViewType");
        }
        return viewType;
    }

    public void setData(Order order) {
        this.order = order;
        // Rebinds all rows, since the section sizes, and so the positions of every later row, may
        // have changed.
        notifyDataSetChanged();
    }

    /**
     * Lets the swipe handler map a swiped row back to the promo action or product it shows.
     */
    public Order getOrder() {
        return order;
    }

    public void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.recyclerItemClickListener = recyclerItemClickListener;
    }

    /**
     * Implemented in OrderRecyclerViewLayout, which forwards each call to its own Callback.
     */
    public interface RecyclerItemClickListener {
        void onAddPromoActionClick();
        void onAddProductClick();
        void onPlaceAnOrder();
    }

    private class CafeNameViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewCafeName;

        public CafeNameViewHolder(View v) {
            super(v);
            textViewCafeName = (TextView) v.findViewById(R.id.text_view_cafe_name);
            // Adds the pin vector to the cafe-name text as a compound drawable.
            ResourceHelper.setVectorCompoundDrawble(textViewCafeName,
                    R.drawable.blue_pin,
                    null,
                    null,
                    null);
        }
    }

    private class PromoActionHeaderViewHolder extends RecyclerView.ViewHolder {
        public PromoActionHeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Public, like ProductViewHolder but unlike the other holders, so the swipe handler in
     * OrderRecyclerViewLayout can recognise promo rows by type.
     */
    public class PromoActionViewHolder extends RecyclerView.ViewHolder {
        private PromoActionForRecyclerView promoActionForRecyclerView;

        public PromoActionViewHolder(View v) {
            super(v);
            promoActionForRecyclerView = (PromoActionForRecyclerView) v.findViewById(R.id.promo_action);
        }
    }

    private class AddPromoActionViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewAddPromoAction;

        public AddPromoActionViewHolder(View v) {
            super(v);
            // The click handler is set once per holder and reads the adapter's listener field on
            // each tap, so changing the listener later needs no rebinding.
            textViewAddPromoAction = (TextView) itemView.findViewById(R.id.add_promo_action);
            textViewAddPromoAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerItemClickListener != null) recyclerItemClickListener.onAddPromoActionClick();
                }
            });
        }
    }

    private class ProductHeaderViewHolder extends RecyclerView.ViewHolder {
        public ProductHeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Public for the same reason as PromoActionViewHolder: the swipe handler checks for this type.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private ProductForRecyclerView productForRecyclerView;

        public ProductViewHolder(View v) {
            super(v);
            productForRecyclerView = (ProductForRecyclerView) v.findViewById(R.id.product);
        }
    }

    private class AddProductViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewAddProduct;

        public AddProductViewHolder(View v) {
            super(v);
            textViewAddProduct = (TextView) itemView.findViewById(R.id.add_product);
            textViewAddProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerItemClickListener != null) recyclerItemClickListener.onAddProductClick();
                }
            });
        }
    }

    private class TotalViewHolder extends RecyclerView.ViewHolder {
        private TotalPriceView totalPriceView;

        public TotalViewHolder(View v) {
            super(v);
            // Filled in onBindViewHolder with the order's total price value.
            totalPriceView = (TotalPriceView) v.findViewById(R.id.total_price);
        }
    }

    private class BlueButtonViewHolder extends RecyclerView.ViewHolder {
        private BlueButton blueButton;

        public BlueButtonViewHolder(View v) {
            super(v);
            blueButton = (BlueButton) itemView.findViewById(R.id.blue_button);
            blueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards a tap on the button row as a request to place the order.
                    if(recyclerItemClickListener != null) recyclerItemClickListener.onPlaceAnOrder();
                }
            });
        }
    }
}
