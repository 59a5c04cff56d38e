/*
 * Shows a list of orders in a RecyclerView, picking one of three row layouts from each order's
 * status id. setData replaces the adapter's own copy of the list and triggers a full rebind;
 * getItemViewType and onCreateViewHolder choose the layout, and onBindViewHolder fills the
 * matching holder and wires its click area. Binding the last row also reports, through
 * OnScrollListener, how many loaded orders have a non-zero status, which a caller can use to load
 * more. Clicks go out through OnTouchOrdersListener, split by whether the status id is 0.
 */
package ru.briredor.client.activities.main.a.orders.orders_views;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.entities.cart.OrderForList;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type values are produced by getItemViewType and accepted by onCreateViewHolder;
     * the two methods must stay in step.
     */
    private final int ITEM_TYPE_NEW_ORDER = 1;
    private final int ITEM_TYPE_CANCEL_ORDER = 2;
    private final int ITEM_TYPE_COMPLETED_ORDER = 3;
    private Context context;
    /**
     * The adapter keeps its own list and never hands it out; setData refills it in place, so the
     * field is never null.
     */
    private List<OrderForList> orderForListList = new ArrayList<>();
    private OnTouchOrdersListener onTouchOrdersListener;
    private OnScrollListener onScrollListener;

    public OrdersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder holder;

        if (viewType == ITEM_TYPE_NEW_ORDER) {
            // Inflating against the parent with attachToRoot false keeps the row's XML layout
            // params while leaving attachment to RecyclerView.
            View v = inflater.inflate(R.layout.new_order, parent, false);
            holder = new NewOrderViewHolder(v);
        } else if (viewType == ITEM_TYPE_CANCEL_ORDER) {
            View v = inflater.inflate(R.layout.cancel_order, parent, false);
            holder = new CancelOrderViewHolder(v);
        } else if (viewType == ITEM_TYPE_COMPLETED_ORDER) {
            View v = inflater.inflate(R.layout.complited_order, parent, false);
            holder = new CompletedOrderViewHolder(v);
        } else {
            // Reached only if getItemViewType returns a value outside the three constants.
            throw new RuntimeException("Invalid viewType in onCreateViewHolder");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Checked before binding, so the last-item callback fires each time the final position is
        // bound, which can happen more than once for the same list as the user scrolls back and
        // forth.
        checkPosition(position);

        // The order is captured as final so the click listener below acts on the order bound at
        // this moment; a later rebind of the holder installs a new listener for its new order.
        final OrderForList order = orderForListList.get(position);

        if (holder instanceof NewOrderViewHolder) {
            NewOrderViewHolder viewHolder = (NewOrderViewHolder) holder;
            Glide.with(context)
                    .load(order.getLogo())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(viewHolder.logo);

            // For status 0 the row shows the new-order string instead of an id; any other status
            // shows "№" followed by the id, e.g. "№42".
            if (order.getStatusId() == 0) {
                viewHolder.textViewNumber.setText(context.getResources().getString(R.string.new_order));
            } else {
                viewHolder.textViewNumber.setText("№" + order.getId());
            }

            viewHolder.textViewAddress.setText(order.getCafeAddress());
            viewHolder.textViewStatus.setText(order.getStatusName());


            // 1500 formats as "1 500" under the French locale before the currency string is
            // appended.
            String sPrice = NumberFormat.getNumberInstance(Locale.FRANCE).format(order.getPrice().getValue());
            viewHolder.textViewPrice.setText(sPrice + " " + context.getResources().getString(R.string.currency));

            // The bonus gets a leading "+ ", e.g. "+ 15", while the macoin price is shown as the
            // bare value.
            viewHolder.textViewBonusMacoin.setText("+ " + order.getBonusMacoin().getValue());
            viewHolder.textViewPriceMacoin.setText(String.valueOf(order.getPriceMacoin().getValue()));

            // The listener field is read at click time, not bind time, so a listener set after
            // binding still gets clicks, and with none set the click is ignored. Status 0 reports
            // only the cafe id; any other status reports the order id and the cafe id.
            viewHolder.layoutClickListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTouchOrdersListener != null) {
                        if (order.getStatusId() == 0) {
                            onTouchOrdersListener.touchNewOrder(order.getCafeId());
                        } else {
                            onTouchOrdersListener.touchOldOrder(order.getId(), order.getCafeId());
                        }
                    }
                }
            });

            // The test compares string forms, so the label is hidden only when the value prints
            // exactly as "0"; INVISIBLE keeps the label's space so the row layout does not shift.
            if (order.getBonusMacoin().getValue().toString().equals("0")) {
                viewHolder.textViewBonusMacoin.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewBonusMacoin.setVisibility(View.VISIBLE);
            }

            if (order.getPriceMacoin().getValue().toString().equals("0")) {
                viewHolder.textViewPriceMacoin.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewPriceMacoin.setVisibility(View.VISIBLE);
            }
        }

        // The cancel and completed branches repeat the new-order binding step for step; the three
        // rows differ only in their layouts and in the price colour set by CancelOrderViewHolder.
        if (holder instanceof CancelOrderViewHolder) {
            CancelOrderViewHolder viewHolder = (CancelOrderViewHolder) holder;
            Glide.with(context)
                    .load(order.getLogo())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(viewHolder.logo);

            if (order.getStatusId() == 0) {
                viewHolder.textViewNumber.setText(context.getResources().getString(R.string.new_order));
            } else {
                viewHolder.textViewNumber.setText("№" + order.getId());
            }

            viewHolder.textViewAddress.setText(order.getCafeAddress());
            viewHolder.textViewStatus.setText(order.getStatusName());

            String sPrice = NumberFormat.getNumberInstance(Locale.FRANCE).format(order.getPrice().getValue());
            viewHolder.textViewPrice.setText(sPrice + " " + context.getResources().getString(R.string.currency));

            viewHolder.textViewBonusMacoin.setText("+ " + order.getBonusMacoin().getValue());
            viewHolder.textViewPriceMacoin.setText(String.valueOf(order.getPriceMacoin().getValue()));
            viewHolder.layoutClickListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTouchOrdersListener != null) {
                        if (order.getStatusId() == 0) {
                            onTouchOrdersListener.touchNewOrder(order.getCafeId());
                        } else {
                            onTouchOrdersListener.touchOldOrder(order.getId(), order.getCafeId());
                        }
                    }
                }
            });

            if (order.getBonusMacoin().getValue().toString().equals("0")) {
                viewHolder.textViewBonusMacoin.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewBonusMacoin.setVisibility(View.VISIBLE);
            }

            if (order.getPriceMacoin().getValue().toString().equals("0")) {
                viewHolder.textViewPriceMacoin.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewPriceMacoin.setVisibility(View.VISIBLE);
            }
        }

        if (holder instanceof CompletedOrderViewHolder) {
            CompletedOrderViewHolder viewHolder = (CompletedOrderViewHolder) holder;
            Glide.with(context)
                    .load(order.getLogo())
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(context.getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(viewHolder.logo);

            if (order.getStatusId() == 0) {
                viewHolder.textViewNumber.setText(context.getResources().getString(R.string.new_order));
            } else {
                viewHolder.textViewNumber.setText("№" + order.getId());
            }

            viewHolder.textViewAddress.setText(order.getCafeAddress());
            viewHolder.textViewStatus.setText(order.getStatusName());


            String sPrice = NumberFormat.getNumberInstance(Locale.FRANCE).format(order.getPrice().getValue());
            viewHolder.textViewPrice.setText(sPrice + " " + context.getResources().getString(R.string.currency));

            viewHolder.textViewBonusMacoin.setText("+ " + order.getBonusMacoin().getValue());
            viewHolder.textViewPriceMacoin.setText(String.valueOf(order.getPriceMacoin().getValue()));
            viewHolder.layoutClickListener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTouchOrdersListener != null) {
                        if (order.getStatusId() == 0) {
                            onTouchOrdersListener.touchNewOrder(order.getCafeId());
                        } else {
                            onTouchOrdersListener.touchOldOrder(order.getId(), order.getCafeId());
                        }
                    }
                }
            });

            // Visibility is set in both branches because a recycled holder may still carry the
            // previous order's visibility.
            if (order.getBonusMacoin().getValue().toString().equals("0")) {
                viewHolder.textViewBonusMacoin.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewBonusMacoin.setVisibility(View.VISIBLE);
            }

            if (order.getPriceMacoin().getValue().toString().equals("0")) {
                viewHolder.textViewPriceMacoin.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.textViewPriceMacoin.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return orderForListList.size();
    }

    @Override
    public int getItemViewType(int position) {
        OrderForList order = orderForListList.get(position);
        // Statuses 0, 1, 6 and 7 use the new-order row and 2, 3 and 5 the cancel row; every other
        // value, such as 4 or an unknown id, falls through to the completed row, so no status
        // reaches the exception in onCreateViewHolder.
        if (order.getStatusId() == 0 || order.getStatusId() == 1 || order.getStatusId() == 6 || order.getStatusId() == 7) {
            return ITEM_TYPE_NEW_ORDER;
        }
        if (order.getStatusId() == 2 || order.getStatusId() == 3 || order.getStatusId() == 5) {
            return ITEM_TYPE_CANCEL_ORDER;
        } else {
            return ITEM_TYPE_COMPLETED_ORDER;
        }
    }

    public void setData(List<OrderForList> orderForListList) {
        // The incoming list is copied into the adapter's own list, so later edits to the caller's
        // list do not show until setData is called again; notifyDataSetChanged then rebinds every
        // visible row.
        this.orderForListList.clear();
        this.orderForListList.addAll(orderForListList);
        notifyDataSetChanged();
    }

    /**
     * Counts orders whose status is not 0 by subtracting the status-0 ones from the total: with 10
     * orders of which 2 have status 0, it returns 8. An empty list gives 0.
     */
    public int getLastCountListItemInNetwork() {
        int count = 0;
        for (int i = 0; i < orderForListList.size(); i++) {
            if (orderForListList.get(i).getStatusId() == 0) {
                count += 1;
            }
        }
        return getItemCount() - count;
    }

    private void checkPosition(final int position) {
        // Fires only when the final position is bound and a listener is set, passing the
        // non-zero-status count from getLastCountListItemInNetwork.
        if (position == getItemCount() - 1 && onScrollListener != null) {
            onScrollListener.onScrollLastItem(getLastCountListItemInNetwork());
        }
    }

    public void setOnTouchOrdersListener(OnTouchOrdersListener onTouchOrdersListener) {
        this.onTouchOrdersListener = onTouchOrdersListener;
    }

    public void setOnScrollLastItem(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Holds the views of one inflated new-order row, looked up once at creation; onBindViewHolder
     * reads the fields directly.
     */
    private class NewOrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutClickListener;
        private ImageView logo;
        private TextView textViewNumber;
        private TextView textViewAddress;
        private TextView textViewStatus;
        private TextView textViewBonusMacoin;
        private TextView textViewPriceMacoin;
        private TextView textViewPrice;

        public NewOrderViewHolder(View v) {
            super(v);

            layoutClickListener = (LinearLayout) v.findViewById(R.id.layout_click_listener);

            logo = (RoundingAllCornersInTheImageView) v.findViewById(R.id.logo);

            textViewNumber = (General1TextView) v.findViewById(R.id.order_number);
            textViewAddress = (Label1TextView) v.findViewById(R.id.order_address);
            // The pin and coin drawables are attached once here because they do not depend on the
            // bound order.
            ResourceHelper.setVectorCompoundDrawble(
                    textViewAddress,
                    R.drawable.street_pin,
                    null,
                    null,
                    null);
            textViewStatus = (TextView) v.findViewById(R.id.order_status);

            textViewBonusMacoin = (TextView) v.findViewById(R.id.text_view_bonus);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewBonusMacoin,
                    null,
                    null,
                    R.drawable.white_money,
                    null
            );

            textViewPriceMacoin = (TextView) v.findViewById(R.id.text_view_prise_macoin);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewPriceMacoin,
                    null,
                    null,
                    R.drawable.white_money,
                    null
            );

            textViewPrice = (General1TextView) v.findViewById(R.id.text_view_price);
        }
    }

    /**
     * Has the same views as NewOrderViewHolder; it reads the adapter's context, so it must be a
     * non-static inner class.
     */
    private class CancelOrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutClickListener;
        private ImageView logo;
        private TextView textViewNumber;
        private TextView textViewAddress;
        private TextView textViewStatus;
        private TextView textViewBonusMacoin;
        private TextView textViewPriceMacoin;
        private TextView textViewPrice;

        public CancelOrderViewHolder(View v) {
            super(v);

            layoutClickListener = (LinearLayout) v.findViewById(R.id.layout_click_listener);

            logo = (RoundingAllCornersInTheImageView) v.findViewById(R.id.logo);

            textViewNumber = (General1TextView) v.findViewById(R.id.order_number);
            textViewAddress = (Label1TextView) v.findViewById(R.id.order_address);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewAddress,
                    R.drawable.street_pin,
                    null,
                    null,
                    null);
            textViewStatus = (TextView) v.findViewById(R.id.order_status);

            textViewBonusMacoin = (TextView) v.findViewById(R.id.text_view_bonus);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewBonusMacoin,
                    null,
                    null,
                    R.drawable.white_money,
                    null
            );

            textViewPriceMacoin = (TextView) v.findViewById(R.id.text_view_prise_macoin);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewPriceMacoin,
                    null,
                    null,
                    R.drawable.white_money,
                    null
            );

            textViewPrice = (General1TextView) v.findViewById(R.id.text_view_price);
            // Only the cancel row recolours its price, and it does so once at creation, since
            // onBindViewHolder never sets the colour.
            textViewPrice.setTextColor(context.getResources().getColor(R.color.mbc_text_2));
        }
    }

    /**
     * Holder for every status not mapped to the new or cancel rows, with the same views as the
     * other two.
     */
    private class CompletedOrderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutClickListener;
        private ImageView logo;
        private TextView textViewNumber;
        private TextView textViewAddress;
        private TextView textViewStatus;
        private TextView textViewBonusMacoin;
        private TextView textViewPriceMacoin;
        private TextView textViewPrice;

        public CompletedOrderViewHolder(View v) {
            super(v);

            layoutClickListener = (LinearLayout) v.findViewById(R.id.layout_click_listener);

            logo = (RoundingAllCornersInTheImageView) v.findViewById(R.id.logo);

            textViewNumber = (General1TextView) v.findViewById(R.id.order_number);
            textViewAddress = (Label1TextView) v.findViewById(R.id.order_address);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewAddress,
                    R.drawable.street_pin,
                    null,
                    null,
                    null);
            textViewStatus = (TextView) v.findViewById(R.id.order_status);

            textViewBonusMacoin = (TextView) v.findViewById(R.id.text_view_bonus);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewBonusMacoin,
                    null,
                    null,
                    R.drawable.white_money,
                    null
            );

            textViewPriceMacoin = (TextView) v.findViewById(R.id.text_view_prise_macoin);
            ResourceHelper.setVectorCompoundDrawble(
                    textViewPriceMacoin,
                    null,
                    null,
                    R.drawable.white_money,
                    null
            );

            textViewPrice = (General1TextView) v.findViewById(R.id.text_view_price);
        }
    }

    /**
     * touchOldOrder receives the order id and cafe id of an order with non-zero status;
     * touchNewOrder receives only the cafe id, for status 0.
     */
    public interface OnTouchOrdersListener {
        void touchOldOrder(long orderId, long cafeId);

        void touchNewOrder(long cafeId);
    }

    /**
     * limit carries the count of loaded orders with non-zero status, computed when the last row is
     * bound.
     */
    public interface OnScrollListener {
        void onScrollLastItem(int limit);
    }
}
