/*
 * Wraps a vertical RecyclerView and an OrdersAdapter into one view, so callers hand it a list and
 * a single Callback. Every constructor runs init, which inflates the layout into this view,
 * configures the list and connects the adapter's two listeners to the callback field; setData just
 * passes the list on to the adapter.
 */
package ru.briredor.client.activities.main.a.orders.orders_views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.entities.cart.OrderForList;

public class OrdersListViewLayout extends RelativeLayout {
    private RecyclerView recyclerView;
    private OrdersAdapter adapter;
    private Callback callback;

    public OrdersListViewLayout(Context context) {
        super(context);
        init();
    }

    public OrdersListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrdersListViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public OrdersListViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this view, which is why
        // findViewById on this finds the recycler below.
        inflater.inflate(R.layout.order_recycler_view, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size, letting it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new OrdersAdapter(getContext());
        // The callback field is checked when each event arrives, so setCallback can come after
        // init; events that arrive before a callback is set are dropped.
        adapter.setOnScrollLastItem(new OrdersAdapter.OnScrollListener() {
            @Override
            public void onScrollLastItem(int limit) {
                if (callback != null) {
                    callback.onScrollLastItem(limit);
                }
            }
        });

        adapter.setOnTouchOrdersListener(new OrdersAdapter.OnTouchOrdersListener() {
            @Override
            public void  touchOldOrder(long orderId, long cafeId) {
                if(callback != null) {
                    callback.touchOldOrder(orderId, cafeId);
                }
            }

            @Override
            public void touchNewOrder(long cafeId) {
                if (callback != null) {
                    callback.touchNewOrder(cafeId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the whole list shown and rebinds it, as OrdersAdapter.setData does.
     */
    public void setData(List<OrderForList> orderForListList) {
        adapter.setData(orderForListList);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void touchOldOrder(long orderId, long cafeId);

        void touchNewOrder(long cafeId);

        void onScrollLastItem(int limit);
    }
}
