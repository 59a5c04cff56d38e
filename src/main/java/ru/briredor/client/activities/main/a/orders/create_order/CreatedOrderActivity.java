/*
 * Shows one placed order: the order and cafe ids come from the launching intent, and a presenter
 * fragment is attached and asked to download that order. The presenter drives the screen through
 * updateView, whose bit mask picks which groups of views it hands back to the presenter to fill.
 * While the screen is resumed it listens for a local "order_complete" broadcast, shows an alert
 * and reloads the order once that alert is clicked. The three-dots icon asks the presenter to show
 * the cancel-order alert, whose buttons cancel the order, open the cafe profile or just close the
 * alert.
 */
package ru.briredor.client.activities.main.a.orders.create_order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.create_order.create_order_views.TotalPriceViewForCreatedOrder;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.CancelOrderAlertView;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CreatedOrderActivity extends PresentableFragmentActivity {

    /**
     * Extra keys shared by both start methods and by assignArguments, so all three must keep using
     * the same strings.
     */
    private static final String ORDER_ID_EXTRA = "order_id";
    private static final String CAFE_ID_EXTRA = "cafe_id";

    /**
     * Result code that goToLoyaltyCardResult passes to setResult; it is public so the caller can
     * compare its resultCode against it.
     */
    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;

    private long orderId;
    private long cafeId;

    /**
     * Request code passed when the cancel alert opens the cafe profile screen.
     */
    private final int CAFE_PROFILE_REQUEST_CODE = 1000;

    private RelativeLayout backgroundLayout;

    private FrameLayout qrCodeLayout;
    private CancelOrderAlertView cancelOrderAlertView;

    private LinearLayout containerLayout;

    private LinearLayout containerProductsLayout;

    private LinearLayout containerButtonLayout;

    private LinearLayout mainLayout;

    private TextView textViewOrderId;

    private TextView textViewStatus;

    private TextView textViewAddress;

    private TextView textViewQRCodeId;

    private TextView textViewPriceMacoin;

    private TextView textViewError;

    private ImageView threeWhitePoints;

    private ImageView imageViewQRCode;

    private TotalPriceViewForCreatedOrder totalPriceView;

    private BlueButton blueButton;

    private TextView textViewShowIsQRCode;

    private ProgressFrame progressFrame;

    private RelativeLayout topRelativeLayout;

    /**
     * Created in onCreate only after init has run; the listeners set up in init read this field
     * when clicked, not when registered, so they see the attached presenter.
     */
    private CreatedOrderActivityPresenterFragment presenterFragment;

    /**
     * The caller's own onActivityResult receives requestCode along with whatever result this
     * screen sets.
     */
    public static void startActivityForResult(Activity src, int requestCode, long orderId, long cafeId) {
        Intent intent = new Intent(src, CreatedOrderActivity.class);
        intent.putExtra(ORDER_ID_EXTRA, orderId);
        intent.putExtra(CAFE_ID_EXTRA, cafeId);
        src.startActivityForResult(intent, requestCode);
    }

    /**
     * For a screen that finishes as it starts this one: the result goes on to that screen's caller.
     */
    public static void startActivityForwardingResult(Activity src, long orderId, long cafeId) {
        Intent intent = new Intent(src, CreatedOrderActivity.class);
        intent.putExtra(ORDER_ID_EXTRA, orderId);
        intent.putExtra(CAFE_ID_EXTRA, cafeId);
        // Android refuses this flag together with startActivityForResult, which is why plain
        // startActivity is used here.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        src.startActivity(intent);
    }

    /**
     * A missing extra falls back to 0, so an intent built without these start methods ends up
     * downloading order id 0.
     */
    private void assignArguments() {
        Intent intent = getIntent();
        orderId = intent.getLongExtra(ORDER_ID_EXTRA, 0);
        cafeId = intent.getLongExtra(CAFE_ID_EXTRA, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sends an empty data intent with GO_TO_LOYALTY_CARD_RESULT and closes the screen, so the
     * caller learns the result only from the code.
     */
    private void goToLoyaltyCardResult() {
        Intent data = new Intent();
        setResult(GO_TO_LOYALTY_CARD_RESULT, data);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, because every findViewById there returns null
        // without it.
        setContentView(R.layout.create_order_activity);

        GeolocationService.startService(this);

        // Ids are read before the presenter is created and before downloadOrder, which uses
        // orderId.
        assignArguments();

        init();

        // The views are bound before the presenter is attached, so the first updateView it
        // triggers finds every field already set.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, CreatedOrderActivityPresenterFragment.class);

        presenterFragment.downloadOrder(orderId);
    }

    /**
     * Each bit of the flag is tested on its own, in a fixed order, and hands one group of views to
     * the presenter. For example, a flag of UPDATE_QR | UPDATE_TOTAL runs only updateQR and then
     * updateTotal, and all other views keep their current state.
     */
    @Override
    public void updateView(long updateFlag) {
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_TOP_INFO) != 0)
            presenterFragment.updateTopInfo(textViewOrderId, textViewStatus, textViewAddress, threeWhitePoints);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_QR) != 0)
            presenterFragment.updateQR(qrCodeLayout, imageViewQRCode, textViewQRCodeId, textViewShowIsQRCode, topRelativeLayout);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_BACKGROUND_IMAGE) != 0)
            presenterFragment.updateBackgroundImage(backgroundLayout);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_ORDER) != 0)
            presenterFragment.updateOrder(containerLayout, containerProductsLayout);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_TOTAL) != 0)
            presenterFragment.updateTotal(totalPriceView);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_BUTTON_LAYOUT) != 0)
            presenterFragment.updateButtonLayout(containerButtonLayout, textViewPriceMacoin, blueButton);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_PROGRESS) != 0)
            presenterFragment.updateProgress(progressFrame);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_ERROR) != 0)
            presenterFragment.updateError(mainLayout, textViewError);
        if ((updateFlag & CreatedOrderActivityPresenterFragment.UPDATE_ALERT) != 0)
            presenterFragment.updateAlert(cancelOrderAlertView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here and removed in onPause, so a completion broadcast that
        // arrives while the screen is paused is not delivered to it.
        IntentFilter intentFilter = new IntentFilter("order_complete");
        LocalBroadcastManager.getInstance(this).registerReceiver(onNotice, intentFilter);

        // Redraws every view group from the presenter's current state on each resume, for example
        // after coming back from the cafe profile screen.
        updateView(CreatedOrderActivityPresenterFragment.UPDATE_ALL);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so each pause removes exactly the receiver
        // added by the previous resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onNotice);
    }

    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A switch on a null String throws NullPointerException, so a broadcast without an
            // action is skipped here.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "order_complete":
                        AlertHelper.alert(CreatedOrderActivity.this, MApp.cnt().getCreateOrderUC().getOrderCompleteText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reloads the order once the alert is clicked, so the status and
                                // QR on screen catch up with the completed order.
                                presenterFragment.downloadOrder(orderId);
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Binds every view field that updateView passes to the presenter and sets the click listeners;
     * it runs before the presenter exists, so no listener may touch presenterFragment until a
     * click happens.
     */
    private void init() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
        cancelOrderAlertView = (CancelOrderAlertView) findViewById(R.id.cancel_order_alert);
        // The three alert actions each go through the presenter; only goToClick also leaves this
        // screen.
        cancelOrderAlertView.setData(new CancelOrderAlertView.AlertClickListener() {
            @Override
            public void cancelOrderClick() {
                presenterFragment.cancelOrder(orderId);
            }

            @Override
            public void goToClick() {
                // The alert is hidden before the cafe profile screen opens.
                presenterFragment.isShowAlert(false);
                CafeProfileActivity.startActivityForResult(CreatedOrderActivity.this, CAFE_PROFILE_REQUEST_CODE, cafeId, true);
            }

            @Override
            public void cancelClick() {
                presenterFragment.isShowAlert(false);
            }
        });
        qrCodeLayout = (FrameLayout) findViewById(R.id.qr_code_layout);
        containerLayout = (LinearLayout) findViewById(R.id.container);
        containerProductsLayout = (LinearLayout)  findViewById(R.id.container_products);
        containerButtonLayout = (LinearLayout) findViewById(R.id.container_button);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        textViewOrderId = (TextView) findViewById(R.id.order_id);
        textViewShowIsQRCode = (TextView) findViewById(R.id.show_is_qr_code);
        textViewStatus = (TextView) findViewById(R.id.status);
        textViewAddress = (TextView) findViewById(R.id.address);
        // The pin icon takes the first (left) compound drawable slot of the address text.
        ResourceHelper.setVectorCompoundDrawble(textViewAddress, R.drawable.white_pin, null, null, null);
        textViewQRCodeId = (TextView) findViewById(R.id.qr_code_id);
        textViewPriceMacoin = (TextView) findViewById(R.id.avalible_price_macoin);
        // The money icon takes the third (right) slot, so it sits after the price text.
        ResourceHelper.setVectorCompoundDrawble(textViewPriceMacoin, null, null, R.drawable.white_money, null);
        textViewError = (TextView) findViewById(R.id.text_view_error);
        threeWhitePoints = (ImageView) findViewById(R.id.three_white_points);
        ResourceHelper.setVectorSource(threeWhitePoints, R.drawable.three_white_points);
        // Tapping the three-dots icon only asks the presenter to show the cancel alert; the alert
        // view is then updated through the UPDATE_ALERT bit of updateView.
        threeWhitePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterFragment.isShowAlert(true);
            }
        });
        imageViewQRCode = (ImageView) findViewById(R.id.qr_code);
        totalPriceView = (TotalPriceViewForCreatedOrder) findViewById(R.id.total_price);
        blueButton = (BlueButton) findViewById(R.id.blue_button);
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the pay-by-macoins flag of the order the presenter
                // currently holds, so this click needs that order to be loaded.
                if (presenterFragment.getCreateOrder().isPayByMacoins())
                    presenterFragment.payByMoney();
                else
                    presenterFragment.payByMacoins();
            }
        });
        // The progress frame is the last view bound; the presenter shows or hides it through the
        // UPDATE_PROGRESS bit of updateView.
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
    }
}
