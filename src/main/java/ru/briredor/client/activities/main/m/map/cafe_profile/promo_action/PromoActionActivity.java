/*
 * Screen for one promo action of a cafe. The cafe id, promo action id and alert flag come from
 * intent extras written by startActivityForResult. onCreate then attaches a presenter fragment and
 * asks it to download the promo action. updateView takes a bitmask in which each set bit makes the
 * presenter refresh one group of views, and onResume passes UPDATE_ALL. The add icon asks the
 * presenter to add the promo action, with or without the alert as the caller chose. The screen can
 * close with result code GO_TO_ORDER_ACTIVITY_RESULT through the action held in AddSuccessfully.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.promo_action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Header1TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class PromoActionActivity extends PresentableFragmentActivity {

    /**
     * These keys are private, so only startActivityForResult writes the extras that assignIds
     * reads.
     */
    private static final String CAFE_ID_EXTRA = "cafe_id";

    private static final String PROMO_ACTION_ID_EXTRA = "promo_action_id";

    private static final String IS_SHOW_ALERT = "is_show_alert";

    private long cafeId;

    private long promoActionId;

    private boolean isShowAlert;

    /**
     * The isOpenMainActivity argument is stored under IS_SHOW_ALERT, and later decides which add
     * method the add icon calls.
     */
    public static void startActivityForResult(Activity src, int requestCode, long cafeId, long promoActionId, boolean isOpenMainActivity) {
        Intent i = new Intent(src, PromoActionActivity.class);
        i.putExtra(CAFE_ID_EXTRA, cafeId);
        i.putExtra(PROMO_ACTION_ID_EXTRA, promoActionId);
        i.putExtra(IS_SHOW_ALERT, isOpenMainActivity);
        src.startActivityForResult(i, requestCode);
    }

    private void assignIds() {
        final Intent intent = getIntent();
        // A missing extra reads as 0 for the ids and false for the alert flag.
        cafeId = intent.getLongExtra(CAFE_ID_EXTRA, 0);
        promoActionId = intent.getLongExtra(PROMO_ACTION_ID_EXTRA, 0);
        isShowAlert = intent.getBooleanExtra(IS_SHOW_ALERT, false);
    }

    /**
     * Result code returned to the caller; it shares the value 1001 with
     * ORDERS_ACTIVITY_REQUEST_CODE, but one is a result code and the other a request code.
     */
    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;

    private void goToLoyaltyCardResult() {
        final Intent data = new Intent();

        // The result intent carries no extras, so the caller can only tell what happened from the
        // code.
        setResult(GO_TO_LOYALTY_CARD_RESULT, data);
        finish();
    }

    public static final int GO_TO_ORDER_ACTIVITY_RESULT = 1002;

    /**
     * Request code used when the alert's go-to button opens OrderActivity.
     */
    private final int ORDERS_ACTIVITY_REQUEST_CODE = 1001;

    /**
     * Sets the order result and closes the screen; reached when the presenter runs
     * goToOrderActivityAction.
     */
    private void goToOrderActivityResult()
    {
        final Intent date = new Intent();
        setResult(GO_TO_ORDER_ACTIVITY_RESULT, date);
        finish();
    }

    private ImageView imageViewActionLogo;

    private LinearLayout mainLayout;

    private AlertView alertView;

    private AddSuccessfully addSuccessfully;

    private TextView textViewError;

    private TextView textViewPromoActionName;

    private TextView textViewActiveFrom;

    private TextView textViewActiveTo;

    private TextView textViewPrice;

    private TextView textViewPriceMacoin;

    private TextView textViewBonusMacoin;

    private TextView textViewActionDescription;

    private LinearLayout productLayout;

    private ImageView imageViewAdd;

    private ProgressFrame progressFrame;

    private PromoActionActivityPresenterFragment presenterFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_action_activity);
        // The geolocation service is started on every onCreate, including after recreation.
        GeolocationService.startService(this);
        // assignIds must come before the download, which needs cafeId and promoActionId, and init
        // must come before the presenter is attached, so the views exist when updateView refreshes
        // them.
        assignIds();
        init();
        // Click handlers set in init use this field only at tap time, so they depend on it being
        // assigned here before any tap.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, PromoActionActivityPresenterFragment.class);
        presenterFragment.downloadPromoAction(cafeId, promoActionId);
    }

    @Override
    public void updateView(long updateFlag) {
        // Each bit is tested on its own, so one call can refresh several groups; for example,
        // UPDATE_LOGO combined with UPDATE_PROGRESS refreshes the logo and the progress frame
        // together.
        if ((PromoActionActivityPresenterFragment.UPDATE_LOGO & updateFlag) != 0) {
            presenterFragment.updatePromoActionLogo(imageViewActionLogo);
        }
        if ((PromoActionActivityPresenterFragment.UPDATE_DESCRIPTION & updateFlag) != 0) {
            presenterFragment.updatePromoActionDescription(textViewPromoActionName, textViewActiveFrom, textViewActiveTo, textViewPrice, textViewPriceMacoin, textViewBonusMacoin, textViewActionDescription);
        }
        if ((PromoActionActivityPresenterFragment.UPDATE_PRODUCTS & updateFlag) != 0) {
            presenterFragment.updateProducts(productLayout);
        }
        if ((PromoActionActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
        if ((PromoActionActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLayout, textViewError);
        }
        if ((PromoActionActivityPresenterFragment.UPDATE_ALERT & updateFlag) != 0) {
            presenterFragment.updateAlertView(alertView);
        }
        if ((PromoActionActivityPresenterFragment.UPDATE_ADD_SUCCESSFULLY & updateFlag) != 0) {
            presenterFragment.updateAddSuccessfully(addSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every group from the presenter's current state, for example after returning from
        // OrderActivity.
        updateView(PromoActionActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        textViewError = (TextView) findViewById(R.id.text_view_error);
        textViewPromoActionName = (Header1TextView) findViewById(R.id.promo_action_name);
        textViewActiveFrom = (Label1TextView) findViewById(R.id.active_from);
        textViewActiveTo = (Label1TextView) findViewById(R.id.active_to);
        textViewPrice = (General1TextView) findViewById(R.id.text_view_price);
        textViewPriceMacoin = (TextView) findViewById(R.id.text_view_prise_macoin);
        ResourceHelper.setVectorCompoundDrawble(textViewPriceMacoin, null, null, R.drawable.white_money, null);
        textViewBonusMacoin = (TextView) findViewById(R.id.text_view_bonus);
        ResourceHelper.setVectorCompoundDrawble(textViewBonusMacoin, null, null, R.drawable.white_money, null);
        textViewActionDescription = (General2TextView) findViewById(R.id.action_description);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        productLayout = (LinearLayout) findViewById(R.id.product_layout);
        imageViewActionLogo = (ImageView) findViewById(R.id.action_logo);
        imageViewAdd = (ImageView) findViewById(R.id.image_view_add);
        ResourceHelper.setVectorSource(imageViewAdd, R.drawable.blue_add);
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag passed in by the opener picks whether the presenter adds the promo
                // action with the alert or without it.
                if (isShowAlert) {
                    presenterFragment.addPromoActionFromStorageWithShowAlert();
                } else {
                    presenterFragment.addPromoActionFromStorageWithoutShowAlert();
                }
            }
        });
        alertView = (AlertView) findViewById(R.id.alert_view);

        // Both alert buttons first tell the presenter to hide the alert; only the go-to button
        // then opens OrderActivity for this cafe.
        alertView.setData(getResources().getString(R.string.thank_for_order),
                getResources().getString(R.string.go_to_the_order), getResources().getString(R.string.resume_purchases), new AlertView.AlertClickListener() {
                    @Override
                    public void goToClick() {
                        presenterFragment.isShowAlertView(false);
                        OrderActivity.startActivityForResult(PromoActionActivity.this, ORDERS_ACTIVITY_REQUEST_CODE, cafeId);
                    }

                    @Override
                    public void resumeClick() {
                        presenterFragment.isShowAlertView(false);
                    }
                });
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
        // Handed to the presenter through updateAddSuccessfully so it can close this screen with
        // the order result.
        addSuccessfully = new AddSuccessfully();
        addSuccessfully.goToOrderActivityAction = goToOrderActivityAction;
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this action is
     * non-null when init copies it into addSuccessfully.
     */
    private Action goToOrderActivityAction = new Action() {
        @Override
        public void doIt() {
            goToOrderActivityResult();
        }
    };

    /**
     * Holder for the callback that the presenter runs after a successful add; running it returns
     * GO_TO_ORDER_ACTIVITY_RESULT and finishes the activity.
     */
    static class AddSuccessfully {

        Action goToOrderActivityAction;

    }

}
