/*
 * Shows one cafe's profile: photos, name, distance, address, working hours, a menu entry and a
 * pager of promo actions. The cafe id and an opened-from-main flag arrive as intent extras;
 * onCreate binds the views, attaches a presenter fragment and asks it to download the profile. The
 * presenter then signals changes through updateView with a bit mask, and each set bit makes the
 * matching presenter method fill its views. Menu, promo action and order screens are opened for a
 * result, and some of their results close this screen, in certain cases handing
 * GO_TO_LOYALTY_CARD_RESULT back to the caller.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.MenuActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.promo_action.PromoActionActivity;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.tools.views.photos_view.cafe_action.PromoActionViewPagerAdapter;
import ru.briredor.client.tools.views.photos_view.cafe_action.PromoActionViewPagerLayout;
import ru.briredor.client.tools.views.textview.Header1TextView;
import ru.briredor.client.tools.views.textview.Label1TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class CafeProfileActivity extends PresentableFragmentActivity {
    /**
     * Request codes for the child screens. ORDERS_ACTIVITY_REQUEST_CODE has the same value, 1001,
     * as GO_TO_LOYALTY_CARD_RESULT, and onActivityResult also compares result codes against these
     * constants.
     */
    private final int PROMO_ACTION_ACTIVITY_REQUEST_CODE = 1000;
    /**
     * Result handed back to this screen's caller when a child screen returns 1001; see
     * goToLoyaltyCardResult.
     */
    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;
    private final int MENU_ACTIVITY_REQUEST_CODE = 1002;
    private final int ORDERS_ACTIVITY_REQUEST_CODE = 1001;

    private ProgressFrame progressFrame;
    private LinearLayout mainLinearLayout;
    private TextView textViewError;
    private TextView textViewName;
    private TextView textViewDistance;
    private TextView textViewAddress;
    private TextView textViewWorkTime;
    private PhotosView photosView;
    private LinearLayout layoutMenu;
    private ImageView imageGo;
    private PromoActionViewPagerLayout actionView;

    private CafeProfileActivityPresenterFragment presenterFragment;

    private static final String CAFE_ID_EXTRA = "cafe_id";
    private static final String IS_OPEN_FROM_EXTRA = "is_open_from";

    private long cafeId;
    /**
     * Selects between two paths: adding a promo action with or without the thank-you alert, and
     * whether the alert's go-to button opens the order screen or just closes this one. It is also
     * forwarded to the menu and promo action screens.
     */
    private boolean isOpenedFromMainActivity;
    private AddSuccessfully addSuccessfully;
    private AlertView alertView;

    /**
     * Entry point for callers; assignArguments reads back the two extras written here, so the keys
     * must match.
     */
    public static void startActivityForResult(Activity src, int requestCode,
                                              long cafeId, boolean isOpenedFromMainActivity) {
        Intent intent = new Intent(src, CafeProfileActivity.class);
        intent.putExtra(CAFE_ID_EXTRA, cafeId);
        intent.putExtra(IS_OPEN_FROM_EXTRA, isOpenedFromMainActivity);
        src.startActivityForResult(intent, requestCode);
    }

    private void assignArguments() {
        Intent intent = getIntent();
        // Missing extras fall back to cafe id 0 and to being treated as opened from the main
        // activity.
        cafeId = intent.getLongExtra(CAFE_ID_EXTRA, 0);
        isOpenedFromMainActivity = intent.getBooleanExtra(IS_OPEN_FROM_EXTRA, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are matched against the request-code constants. From the promo action or
        // menu screen, 1001 closes this screen with GO_TO_LOYALTY_CARD_RESULT, and 1002 closes it
        // without setting a result. From the order screen, only 1001 is acted on, and any other
        // code leaves the screen open.
        if (requestCode == PROMO_ACTION_ACTIVITY_REQUEST_CODE) {
            if (resultCode == ORDERS_ACTIVITY_REQUEST_CODE) {
                goToLoyaltyCardResult();
            }
            if (resultCode == MENU_ACTIVITY_REQUEST_CODE) {
                finish();
            }
        }
        if (requestCode == MENU_ACTIVITY_REQUEST_CODE) {
            if (resultCode == ORDERS_ACTIVITY_REQUEST_CODE) {
                goToLoyaltyCardResult();
            }
            if (resultCode == MENU_ACTIVITY_REQUEST_CODE) {
                finish();
            }
        }
        if (requestCode == ORDERS_ACTIVITY_REQUEST_CODE) {
            if (resultCode == ORDERS_ACTIVITY_REQUEST_CODE) {
                goToLoyaltyCardResult();
            }
        }
    }

    /**
     * Finishes with GO_TO_LOYALTY_CARD_RESULT and an empty intent, so the caller that used
     * startActivityForResult receives that code.
     */
    private void goToLoyaltyCardResult() {
        Intent data = new Intent();
        setResult(GO_TO_LOYALTY_CARD_RESULT, data);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cafe_profile_activity);
        GeolocationService.startService(this);
        // Arguments are read before downloadCafeProfile so that it receives the intent's cafe id
        // rather than the field's default of 0.
        assignArguments();
        init();
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this,
                CafeProfileActivityPresenterFragment.class);
        presenterFragment.downloadCafeProfile(cafeId);
    }

    @Override
    public void updateView(long updateFlag) {
        // Each flag is a separate bit, so one call can refresh several parts. For example, a mask
        // holding both UPDATE_PROGRESS and UPDATE_ERROR refreshes the progress frame and then the
        // error views, in the order of these checks.
        if ((CafeProfileActivityPresenterFragment.UPDATE_CAFE_LOGOS & updateFlag) != 0) {
            presenterFragment.updateCafeLogos(photosView);
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_CAFE_DESCRIPTION & updateFlag) != 0) {
            presenterFragment.updateCafeDescription(
                    textViewName, textViewDistance, textViewAddress, textViewWorkTime
            );
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_MENU & updateFlag) != 0) {
            presenterFragment.updateMenu(layoutMenu);
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_ACTIONS & updateFlag) != 0) {
            presenterFragment.updateActions(actionView);
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLinearLayout, textViewError);
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_ALERT & updateFlag) != 0) {
            presenterFragment.updateAlertView(alertView);
        }

        if ((CafeProfileActivityPresenterFragment.UPDATE_ADD_SUCCESSFULLY & updateFlag) != 0) {
            presenterFragment.updateAddSuccessfully(addSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes with UPDATE_ALL whenever the screen returns to the foreground, for example
        // after a child screen closes.
        updateView(CafeProfileActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        textViewError = (TextView) findViewById(R.id.text_view_error);
        textViewName = (Header1TextView) findViewById(R.id.name);
        textViewDistance = (Label1TextView) findViewById(R.id.distance);
        ResourceHelper.setVectorCompoundDrawble(textViewDistance,
                R.drawable.arrow_distance, null, null, null);
        textViewAddress = (Label1TextView) findViewById(R.id.address);
        ResourceHelper.setVectorCompoundDrawble(textViewAddress,
                R.drawable.street_pin, null, null, null);
        textViewWorkTime = (Label1TextView) findViewById(R.id.work_time);
        ResourceHelper.setVectorCompoundDrawble(textViewWorkTime,
                R.drawable.work_time, null, null, null);

        photosView = (PhotosView) findViewById(R.id.photos_view);

        // The photo strip's height is set to half the screen width, for example 540 px on a 1080
        // px wide display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = screenWidth / 2;

        photosView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                screenHeight));

        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);

        layoutMenu = (LinearLayout) findViewById(R.id.layout_menu);
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenterFragment is read at click time, by which point onCreate has attached
                // it.
                MenuActivity.startActivityForResult(CafeProfileActivity.this,
                        MENU_ACTIVITY_REQUEST_CODE, cafeId, presenterFragment.getLogo(),
                        isOpenedFromMainActivity);
            }
        });

        imageGo = (ImageView) findViewById(R.id.image_go);
        ResourceHelper.setVectorSource(imageGo, R.drawable.blue_go);

        actionView = (PromoActionViewPagerLayout) findViewById(R.id.action_view);
        actionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        actionView.getPagerAdapter().setAddClickListener(new PromoActionViewPagerAdapter.AddClickListener() {
            @Override
            public void onAddClick(CafePromoAction cafePromoAction) {
                // When opened from the main activity, the add goes through the alert path;
                // otherwise the alert is skipped.
                if (isOpenedFromMainActivity) {
                    presenterFragment.addPromoActionFromStorageWithAlert(cafePromoAction);
                } else {
                    presenterFragment.addPromoActionFromStorageWithoutAlert(cafePromoAction);
                }
            }
        });
        actionView.getPagerAdapter().setLogoClickListener(new PromoActionViewPagerAdapter.LogoClickListener() {
            @Override
            public void onLogoClick(long promoActionId) {
                PromoActionActivity.startActivityForResult(CafeProfileActivity.this,
                        PROMO_ACTION_ACTIVITY_REQUEST_CODE,
                        cafeId, promoActionId, isOpenedFromMainActivity);
            }
        });

        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);

        alertView = (AlertView) findViewById(R.id.alert_view);
        alertView.setData(getResources().getString(R.string.thank_for_order),
                getResources().getString(R.string.go_to_the_order),
                getResources().getString(R.string.resume_purchase),
                new AlertView.AlertClickListener() {
                    @Override
                    public void goToClick() {
                        // Both buttons first hand the alert's hidden state to the presenter. The
                        // go-to button then opens the order screen only when this screen was
                        // opened from the main activity, and otherwise just closes it.
                        presenterFragment.isShowAlertView(false);
                        if (isOpenedFromMainActivity) {
                            OrderActivity.startActivityForResult(CafeProfileActivity.this,
                                    ORDERS_ACTIVITY_REQUEST_CODE, cafeId);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void resumeClick() {
                        presenterFragment.isShowAlertView(false);
                    }
                });

        // This holder is passed to the presenter's updateAddSuccessfully and carries a back
        // action, letting presenter code close the screen as if Back had been pressed.
        addSuccessfully = new AddSuccessfully();
        addSuccessfully.onBackPressedAction = onBackPressedAction;
    }

    /**
     * Field initializers run at construction, before onCreate, so this action already exists when
     * init copies it into addSuccessfully.
     */
    private Action onBackPressedAction = new Action() {
        @Override
        public void doIt() {
            onBackPressed();
        }
    };

    /**
     * Plain holder for callbacks handed to the presenter; it carries only the back action.
     */
    static class AddSuccessfully {
        Action onBackPressedAction;
    }
}
