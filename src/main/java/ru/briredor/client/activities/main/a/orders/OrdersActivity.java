/*
 * Shows the orders for one cafe network and loyalty card, passed in as Intent extras. All state
 * and loading are handed to OrdersActivityPresenterFragment. The activity only finds its views
 * and, in updateView, lets the presenter redraw the parts picked by the flag bits. Taps on list
 * items open OrderActivity or CreatedOrderActivity for a result. When either returns
 * GO_TO_LOYALTY_CARD_RESULT, this activity passes that result on to its caller and finishes;
 * otherwise it reloads the orders.
 */
package ru.briredor.client.activities.main.a.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.create_order.CreatedOrderActivity;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.activities.main.a.orders.orders_views.OrdersListViewLayout;
import ru.briredor.client.services.geo.GeolocationService;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class OrdersActivity extends PresentableFragmentActivity {
    /**
     * Public so that child activities can return it and the caller of this screen can check for
     * it; this activity also returns it to its own caller.
     */
    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;
    private static final String LOYALTY_CARD_ID_EXTRA = "loyalty_card_id";
    private static final String CAFE_NETWORK_ID_EXTRA = "cafe_network_id";
    /**
     * These codes tell onActivityResult which child activity returned.
     */
    private final int ORDER_ACTIVITY_REQUEST_CODE = 1000;
    private final int CREATE_ORDER_ACTIVITY_REQUEST_CODE = 1001;
    private long loyaltyCardId;
    private long cafeNetworkId;
    private OrdersActivityPresenterFragment presenterFragment;
    private OrdersListViewLayout ordersListViewLayout;
    private LinearLayout mainLayout;
    private TextView textViewError;
    private ProgressFrame progressFrame;

    /**
     * Puts both ids into the Intent that assignArguments reads back in onCreate.
     */
    public static void startActivityForResult(Activity src, int requestCode, long cafeNetworkId, long loyaltyCardId) {
        Intent i = new Intent(src, OrdersActivity.class);
        i.putExtra(CAFE_NETWORK_ID_EXTRA, cafeNetworkId);
        i.putExtra(LOYALTY_CARD_ID_EXTRA, loyaltyCardId);
        src.startActivityForResult(i, requestCode);
    }
    /**
     * Назначаю аргументы
     */
    private void assignArguments() {
        Intent i = getIntent();
        // A missing extra reads as 0. For the loyalty card id, 0 later makes onActivityResult
        // close this screen instead of reloading.
        this.cafeNetworkId = i.getLongExtra(CAFE_NETWORK_ID_EXTRA, 0);
        this.loyaltyCardId = i.getLongExtra(LOYALTY_CARD_ID_EXTRA, 0);
    }

    private void goToLoyaltyCardResult() {
        Intent data = new Intent();
        // The Intent carries no data; the result code alone tells the caller what to do.
        setResult(GO_TO_LOYALTY_CARD_RESULT, data);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from OrderActivity other than GO_TO_LOYALTY_CARD_RESULT closes this screen
        // when there is no loyalty card (id 0) and reloads the orders otherwise.
        if(requestCode == ORDER_ACTIVITY_REQUEST_CODE) {
            if(resultCode == GO_TO_LOYALTY_CARD_RESULT) {
                goToLoyaltyCardResult();
            } else if(loyaltyCardId == 0) {
                finish();
            } else {
                presenterFragment.downloadOrders(cafeNetworkId, loyaltyCardId);
            }
        }
        if(requestCode == CREATE_ORDER_ACTIVITY_REQUEST_CODE) {
            if(resultCode == GO_TO_LOYALTY_CARD_RESULT) {
                goToLoyaltyCardResult();
            } else {
                // After viewing a created order, the list is always reloaded unless the
                // loyalty-card result is being passed up.
                presenterFragment.downloadOrders(cafeNetworkId, loyaltyCardId);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_activity);
        GeolocationService.startService(this);
        assignArguments();
        // Views are looked up before the presenter is attached and the first download starts,
        // because updateView hands these views to the presenter.
        init();
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, OrdersActivityPresenterFragment.class);
        presenterFragment.downloadOrders(cafeNetworkId, loyaltyCardId);
    }

    @Override
    public void updateView(long updateFlag) {
        // Each flag is a separate bit, so several parts can be redrawn at once. A flag of 6 (2 |
        // 4) updates progress and error but not the list.
        if((updateFlag & OrdersActivityPresenterFragment.UPDATE_ORDERS) != 0) {
            presenterFragment.updateOrders(ordersListViewLayout);
        }
        if((updateFlag & OrdersActivityPresenterFragment.UPDATE_PROGRESS) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
        if((updateFlag & OrdersActivityPresenterFragment.UPDATE_ERROR) != 0) {
            presenterFragment.updateError(mainLayout, textViewError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws list, progress and error from the presenter's stored state each time the screen
        // comes back into view.
        updateView(OrdersActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        this.mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        this.ordersListViewLayout = (OrdersListViewLayout) findViewById(R.id.orders_list_view_layout);
        this.ordersListViewLayout.setCallback(new OrdersListViewLayout.Callback() {
            @Override
            public void onScrollLastItem(int offset) {
                // Paging passes only the loyalty card id and the offset; the presenter adds the
                // list it already holds.
                presenterFragment.downloadOrdersByOffset(loyaltyCardId, offset);
            }

            @Override
            public void touchNewOrder(long cafeId) {
                OrderActivity.startActivityForResult(OrdersActivity.this, ORDER_ACTIVITY_REQUEST_CODE, cafeId);
            }

            @Override
            public void touchOldOrder(long orderId, long cafeId) {
                CreatedOrderActivity.startActivityForResult(OrdersActivity.this, CREATE_ORDER_ACTIVITY_REQUEST_CODE, orderId, cafeId);
            }
        });
        this.textViewError = (TextView) findViewById(R.id.text_view_error);
        this.progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
    }
}
