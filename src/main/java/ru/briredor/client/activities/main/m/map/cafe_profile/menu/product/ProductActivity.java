/*
 * Shows one menu product passed in through intent extras and lets the user add it, handing state
 * and background work to ProductActivityPresenterFragment. A caller opens it with
 * startActivityForResult, which packs the product fields into the intent; onCreate unpacks them
 * into a Product, binds the views and gives the product to the presenter. The presenter asks for
 * redraws through updateView with bit flags, and onResume redraws every part from the presenter's
 * state. The add button starts one of two presenter flows, chosen by the alert extra: one ends in
 * an in-screen thank-you alert, the other returns GO_TO_ORDER_ACTIVITY_RESULT to the caller and
 * finishes.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.menu.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.briredor.client.tools.views.textview.Header1TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.tools.money.Money;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class ProductActivity extends PresentableFragmentActivity {

    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;
    /**
     * Result code the caller receives after an add succeeds while the alert is off;
     * goToOrderActivityResult sets it.
     */
    public static final int GO_TO_ORDER_ACTIVITY_RESULT = 1002;
    /**
     * Request code passed to OrderActivity when the alert's go-to button opens it.
     */
    private final int ORDERS_ACTIVITY_REQUEST_CODE = 1001;
    /**
     * Intent extra keys; startActivityForResult and getProductAndInitVariable must use the same
     * key for each value or it is read back as its default.
     */
    private static final String CAFE_ID_EXTRA = "cafe_id_extra";
    private static final String PRODUCT_ID_EXTRA = "product_id";
    private static final String PRODUCT_IMAGES_EXTRA = "product_images";
    private static final String PRODUCT_NAME_EXTRA = "product_name";
    private static final String PRODUCT_PRICE_EXTRA = "product_price";
    private static final String PRODUCT_PRISE_MACOIN_EXTRA = "product_price_macoin";
    private static final String PRODUCT_BONUS_MACOIN_EXTRA = "product_bonus_macoin";
    private static final String PRODUCT_DESCRIPTION_EXTRA = "product_description";
    private static final String IS_SHOW_ALERT = "is_show_alert";

    private ImageView imageViewAdd;
    private TextView textViewName, textViewPrice, textViewPriceMacoin, textViewBonusMacoin;
    private TextView textViewDescription;
    private PhotosView photosView;
    private TextView textViewError;
    private AlertView alertView;

    private ProgressFrame progressFrame;
    private LinearLayout mainLinearLayout;

    /**
     * Copied from the IS_SHOW_ALERT extra and false when that extra is absent; it decides which
     * presenter flow the add button starts.
     */
    private boolean isShowAlert;

    /**
     * Assigned at the end of onCreate, after init; the listeners set in init read it only when
     * tapped, by which time it holds the attached presenter.
     */
    private ProductActivityPresenterFragment presenterFragment;

    /**
     * Run by the presenter through AddSuccessfully once an add without alert succeeds; it closes
     * this screen with the order result.
     */
    private Action goToOrderActivityAction = new Action() {
        @Override
        public void doIt() {
            goToOrderActivityResult();
        }
    };

    private AddSuccessfully addSuccessfully;

    /**
     * The image list travels as a String array and is turned back into a List on read. The
     * BigDecimal amounts go in as Serializable extras and are read back by cast.
     * isOpenInMainActivity becomes the IS_SHOW_ALERT extra.
     */
    public static void startActivityForResult(Activity src, int requestCode, long cafeId, long id,
                                              List<String> productImages, String productName, String productDescription,
                                              BigDecimal price, BigDecimal priceMacoin, BigDecimal bonusMacoin, boolean isOpenInMainActivity) {
        final Intent i = new Intent(src, ProductActivity.class);
        i.putExtra(CAFE_ID_EXTRA, cafeId);
        i.putExtra(PRODUCT_ID_EXTRA, id);
        i.putExtra(PRODUCT_IMAGES_EXTRA, ArrayHelper.toArrayString(productImages));
        i.putExtra(PRODUCT_NAME_EXTRA, productName);
        i.putExtra(PRODUCT_DESCRIPTION_EXTRA, productDescription);
        i.putExtra(PRODUCT_PRICE_EXTRA, price);
        i.putExtra(PRODUCT_PRISE_MACOIN_EXTRA, priceMacoin);
        i.putExtra(PRODUCT_BONUS_MACOIN_EXTRA, bonusMacoin);
        i.putExtra(IS_SHOW_ALERT, isOpenInMainActivity);
        src.startActivityForResult(i, requestCode);
    }

    private void goToLoyaltyCardResult() {
        Intent data = new Intent();
        setResult(GO_TO_LOYALTY_CARD_RESULT, data);
        finish();
    }

    /**
     * The result intent is empty, so the caller learns only the result code.
     */
    private void goToOrderActivityResult() {
        Intent data = new Intent();
        setResult(GO_TO_ORDER_ACTIVITY_RESULT, data);
        finish();
    }

    /**
     * Reads back the extras written by startActivityForResult; the cafe and product ids default to
     * 0 when missing. As a side effect it sets isShowAlert, which the add button's listener reads.
     */
    private Product getProductAndInitVariable() {
        final Intent i = getIntent();
        isShowAlert = i.getBooleanExtra(IS_SHOW_ALERT, false);
        final long cafeId = i.getLongExtra(CAFE_ID_EXTRA, 0);
        final long id = i.getLongExtra(PRODUCT_ID_EXTRA, 0);
        final List<String> images = ArrayHelper.toList(i.getStringArrayExtra(PRODUCT_IMAGES_EXTRA));
        final String productName = i.getStringExtra(PRODUCT_NAME_EXTRA);
        final String productDescription = i.getStringExtra(PRODUCT_DESCRIPTION_EXTRA);
        final Money price = new Money((BigDecimal) i.getSerializableExtra(PRODUCT_PRICE_EXTRA));
        final Money priceMacoin = new Money((BigDecimal) i.getSerializableExtra(PRODUCT_PRISE_MACOIN_EXTRA));
        final Money bonusMacoin = new Money((BigDecimal) i.getSerializableExtra(PRODUCT_BONUS_MACOIN_EXTRA));
        return new Product(cafeId, id,images, productName, productDescription, price, priceMacoin, bonusMacoin);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity);
        GeolocationService.startService(this);

        final Product product = getProductAndInitVariable();

        init();

        // Created after init so the views already exist; setProduct stores the product and asks
        // for an UPDATE_ALL redraw.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, ProductActivityPresenterFragment.class);
        presenterFragment.setProduct(product);
    }

    private void init() {
        textViewError = (TextView) findViewById(R.id.text_view_error);
        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);
        alertView = (AlertView) findViewById(R.id.alert_view);
        // Both alert buttons first hide the alert through the presenter; the go-to button then
        // opens OrderActivity for this product's cafe, while the resume button keeps the user on
        // this screen.
        alertView.setData(getResources().getString(R.string.thank_for_order), getResources().getString(R.string.go_to_the_order), getResources().getString(R.string.resume_purchases), new AlertView.AlertClickListener() {
            @Override
            public void goToClick() {
                presenterFragment.isShowAlertView(false);
                OrderActivity.startActivityForResult(ProductActivity.this, ORDERS_ACTIVITY_REQUEST_CODE, presenterFragment.getCafeId());
            }

            @Override
            public void resumeClick() {
                presenterFragment.isShowAlertView(false);
            }
        });

        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
        photosView = (PhotosView) findViewById(R.id.photos_view);
        imageViewAdd = (ImageView) findViewById(R.id.image_view_add);
        ResourceHelper.setVectorSource(imageViewAdd, R.drawable.blue_add);
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the alert flag, a successful add shows the thank-you alert; without it, the
                // activity returns GO_TO_ORDER_ACTIVITY_RESULT and closes.
                if(isShowAlert) {
                    presenterFragment.downloadCafeAndSaveProductFromStorageWithAlert();
                } else {
                    presenterFragment.downloadCafeAndSaveProductFromStorageWithoutAlert();
                }
            }
        });
        textViewName = (Header1TextView) findViewById(R.id.product_name);
        textViewPrice = (General1TextView) findViewById(R.id.text_view_price);

        textViewPriceMacoin = (TextView) findViewById(R.id.text_view_prise_macoin);
        ResourceHelper.setVectorCompoundDrawble(textViewPriceMacoin, null, null, R.drawable.white_money, null);
        textViewBonusMacoin = (TextView) findViewById(R.id.text_view_bonus);
        ResourceHelper.setVectorCompoundDrawble(textViewBonusMacoin, null, null, R.drawable.white_money, null);
        textViewDescription = (General2TextView) findViewById(R.id.product_description);

        // Holder handed to the presenter's updateAddSuccessfully so it can fire
        // goToOrderActivityAction without reaching the activity's private method.
        addSuccessfully = new AddSuccessfully();
        addSuccessfully.goToIrderActivityAction = goToOrderActivityAction;

    }

    /**
     * Each flag bit selects one part to redraw from the presenter's state, and several bits may be
     * set together. For example, 0b111 redraws product, progress and error, and UPDATE_ALL (-1)
     * has every bit set.
     */
    @Override
    public void updateView(long updateFlag) {
        if ((ProductActivityPresenterFragment.UPDATE_PRODUCT & updateFlag) != 0) {
            presenterFragment.updateProduct(photosView, textViewName, textViewPrice, textViewPriceMacoin, textViewBonusMacoin, textViewDescription);
        }
        if ((ProductActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgress(progressFrame);
        }
        if ((ProductActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(mainLinearLayout, textViewError);
        }
        if ((ProductActivityPresenterFragment.UPDATE_ALERT & updateFlag) != 0) {
            presenterFragment.updateAlertView(alertView);
        }
        // This part acts instead of drawing: if an add without alert has just succeeded, the
        // screen finishes here.
        if ((ProductActivityPresenterFragment.UPDATE_ADD_SUCCESSFULLY & updateFlag) != 0) {
            presenterFragment.updateAddSuccessfully(addSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every part on resume so the views match the presenter's state, such as a
        // progress frame or an error left by an earlier task.
        updateView(ProductActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Package-visible carrier for the action; the presenter reads goToIrderActivityAction
     * directly.
     */
    static class AddSuccessfully {
        Action goToIrderActivityAction;
    }

}
