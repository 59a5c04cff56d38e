/*
 * Shows the cart of one cafe and lets the user change it and send it as an order. onCreate reads
 * the cafe id, binds the views, attaches an OrderActivityPresenterFragment and starts the first
 * download. Row callbacks either open the cafe profile or menu screens for a result, or forward
 * removals and checkout to the presenter. The presenter keeps the state and pushes it back through
 * updateView as bit flags. When an order is created, the presenter runs an action held here that
 * opens the created-order screen.
 */
package ru.briredor.client.activities.main.a.orders.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.create_order.CreatedOrderActivity;
import ru.briredor.client.activities.main.a.orders.order.order_views.OrderRecyclerViewLayout;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.MenuActivity;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.briredor.client.tools.views.textview.Header2TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class OrderActivity extends PresentableFragmentActivity {

    /**
     * Request codes for the three child screens. onActivityResult handles each of them the same
     * way.
     */
    private final int CAFE_PROFILE_ACTIVITY_REQUEST_CODE = 1000;
    private final int MENU_ACTIVITY_REQUEST_CODE = 1001;
    private final int CREATE_ORDER_ACTIVITY_REQUEST_CODE = 1002;

    /**
     * A result code, not a request code, so it does not clash with MENU_ACTIVITY_REQUEST_CODE
     * having the same value. It is returned to this screen's caller and is also checked on results
     * from the child screens.
     */
    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;

    private OrderActivityPresenterFragment presenterFragment;

    private static final String CAFE_ID_EXTRA = "cafe_id";

    private long cafeId;

    private LinearLayout mainLayout;
    private ImageView logo;
    private TextView textViewNetworkName;
    private TextView textViewError;
    private ProgressFrame progressFrame;

    private OrderRecyclerViewLayout orderRecyclerViewLayout;

    /**
     * Carries the navigation action to the presenter, so the presenter can trigger the next screen
     * without starting activities itself.
     */
    static class CreateOrderSuccessfully {
        public Action goToNextActivityAction;

    }

    private OrderActivity.CreateOrderSuccessfully createOrderSuccessfully;

    /**
     * The caller gets GO_TO_LOYALTY_CARD_RESULT back through its own onActivityResult under the
     * requestCode it passes here.
     */
    public static void startActivityForResult(Activity src, int requestCode, long cafeId) {
        Intent intent = new Intent(src, OrderActivity.class);
        intent.putExtra(CAFE_ID_EXTRA, cafeId);
        src.startActivityForResult(intent, requestCode);
    }

    private void assignArguments() {
        Intent intent = getIntent();

        // Falls back to 0 if the extra is missing, and that 0 is then used as the cafe id for
        // every download and removal.
        cafeId = intent.getLongExtra(CAFE_ID_EXTRA, 0);
    }

    /**
     * The intent carries no data. The result code alone tells the caller to go to the loyalty
     * card, and finishing delivers it.
     */
    private void goToLoyaltyCardResult() {
        Intent intent = new Intent();
        setResult(GO_TO_LOYALTY_CARD_RESULT, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A loyalty-card result from any child screen is passed up and closes this screen. Any
        // other result, including a cancel, reloads the cart so it shows what happened there.
        if (requestCode == CAFE_PROFILE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == GO_TO_LOYALTY_CARD_RESULT) {
                goToLoyaltyCardResult();
            } else {
                presenterFragment.downloadOrder(cafeId);
            }
        }

        if (requestCode == MENU_ACTIVITY_REQUEST_CODE) {
            if (resultCode == GO_TO_LOYALTY_CARD_RESULT) {
                goToLoyaltyCardResult();
            } else {
                presenterFragment.downloadOrder(cafeId);
            }
        }

        if (requestCode == CREATE_ORDER_ACTIVITY_REQUEST_CODE) {
            if (resultCode == GO_TO_LOYALTY_CARD_RESULT) {
                goToLoyaltyCardResult();
            } else {
                presenterFragment.downloadOrder(cafeId);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        GeolocationService.startService(this);

        // The cafe id has to be read before the presenter's first download, which uses it.
        assignArguments();

        // init must run before the presenter is attached, so the view fields and the success
        // holder are set when the first progress update arrives.
        init();

        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, OrderActivityPresenterFragment.class);
        presenterFragment.downloadOrder(cafeId);
    }

    @Override
    public void updateView(long updateFlag) {
        // Each part is redrawn only when its bit is set. UPDATE_ALL is -1, which has every bit
        // set, so it passes every check.
        if ((OrderActivityPresenterFragment.UPDATE_TOP_PANEL & updateFlag) != 0) {
            presenterFragment.updateTopPanel(logo, textViewNetworkName);
        }
        if ((OrderActivityPresenterFragment.UPDATE_RECYCLER_VIEW & updateFlag) != 0) {
            presenterFragment.updateRecyclerViewLayout(orderRecyclerViewLayout);
        }
        if ((OrderActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
        if ((OrderActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLayout, textViewError);
        }
        if ((OrderActivityPresenterFragment.UPDATE_CREATED_SUCCESSFULLY & updateFlag) != 0) {
            presenterFragment.updateCreatedSuccessfully(createOrderSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws everything from the presenter's fields each time the screen returns to the
        // foreground.
        updateView(OrderActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        mainLayout = findViewById(R.id.main_layout);
        logo = (RoundingAllCornersInTheImageView) findViewById(R.id.logo);
        textViewNetworkName = (Header2TextView) findViewById(R.id.cafe_network_name);
        textViewError = findViewById(R.id.text_view_error);
        progressFrame = findViewById(R.id.progress_frame);

        orderRecyclerViewLayout = findViewById(R.id.order_recycler_view_layout);

        // Adding items goes through child screens whose results land in onActivityResult. Removals
        // and checkout go straight to the presenter together with the cafe id.
        orderRecyclerViewLayout.setCallback(new OrderRecyclerViewLayout.Callback() {
            @Override
            public void onAddPromoActionClick() {
                CafeProfileActivity.startActivityForResult(OrderActivity.this, CAFE_PROFILE_ACTIVITY_REQUEST_CODE, cafeId, false);
            }

            @Override
            public void onAddProductClick() {
                // getLogo returns null while no order has loaded yet.
                MenuActivity.startActivityForResult(OrderActivity.this, MENU_ACTIVITY_REQUEST_CODE, cafeId, presenterFragment.getLogo(), false);
            }

            @Override
            public void onPlaceAnOrder() {
                presenterFragment.createOrder();
            }

            @Override
            public void onRemovePromoAction(long promoActionId) {
                presenterFragment.removePromoAction(promoActionId, cafeId);
            }

            @Override
            public void onRemoveProduct(long productId) {
                presenterFragment.removeProduct(productId, cafeId);
            }

        });

        createOrderSuccessfully = new OrderActivity.CreateOrderSuccessfully();
        // Field initializers run when the object is built, before onCreate, so
        // goToNextActivityAction is already non-null here.
        createOrderSuccessfully.goToNextActivityAction = goToNextActivityAction;
    }

    private Action goToNextActivityAction = new Action() {
        @Override
        public void doIt() {
            // finish() removes this screen, so back from the created-order screen does not return
            // to the submitted cart, and that screen's result goes on to this screen's caller.
            CreatedOrderActivity.startActivityForwardingResult(OrderActivity.this, presenterFragment.getOrderId(), cafeId);
            finish();

        }
    };

}
