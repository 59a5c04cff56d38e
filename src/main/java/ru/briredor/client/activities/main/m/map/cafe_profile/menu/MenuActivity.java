/*
 * Shows a cafe's menu. It lets the user add a product to stored order data or open a product's
 * detail screen, and it reports navigation choices back to the caller through result codes.
 * onCreate reads the extras, binds views and listeners in init, then creates the presenter and
 * starts the menu download. The presenter later calls updateView with bit flags, and this class
 * routes each set bit to the matching presenter method. After a product is added, the value passed
 * as isOpenMainActivity decides between showing the thank-you frame and finishing with
 * GO_TO_ORDER_ACTIVITY_RESULT.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.order.OrderActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.product.ProductActivity;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.view.MenuListViewAdapter;
import ru.briredor.client.activities.main.m.map.cafe_profile.menu.view.MenuListViewLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.products.ProfileProducts;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class MenuActivity extends PresentableFragmentActivity{

    /**
     * Result codes sent back to the caller through setResult; onActivityResult also expects them
     * back from ProductActivity. Request codes are a separate namespace, so
     * ORDERS_ACTIVITY_REQUEST_CODE sharing the value 1001 does not clash.
     */
    public static final int GO_TO_LOYALTY_CARD_RESULT = 1001;
    public static final int GO_TO_ORDER_ACTIVITY_RESULT = 1002;
    private final int ORDERS_ACTIVITY_REQUEST_CODE = 1001;
    private final int PRODUCT_ACTIVITY_REQUEST_CODE = 1000;

    private static final String CAFE_ID_EXTRA = "cafe_id";
    private static final String CAFE_ID_LOGO = "cafe_logo";
    private static final String IS_SHOW_ALERT = "is_show_alert";

    private MenuActivityPresenterFragment presenterFragment;

    private AlertView alertView;
    private TextView textViewError;
    private LinearLayout mainLinearLayout;
    private ProgressFrame progressFrame;
    private ImageView imageViewLogo;
    private MenuListViewLayout menuListViewLayout;

    private long cafeId;
    private String logo;
    private boolean isShowAlert;


    /**
     * The boolean is stored under IS_SHOW_ALERT and read back into isShowAlert, which decides what
     * happens after a product is added.
     */
    public static void startActivityForResult(Activity src, int requestCode, long cafeId, String logo, boolean isOpenMainActivity)
    {
        Intent i = new Intent(src, MenuActivity.class);
        i.putExtra(CAFE_ID_EXTRA, cafeId);
        i.putExtra(CAFE_ID_LOGO, logo);
        i.putExtra(IS_SHOW_ALERT, isOpenMainActivity);
        src.startActivityForResult(i, requestCode);
    }

    private void goToLoyaltyCardResult()
    {
        Intent data = new Intent();
        // The empty Intent carries no extras, so the caller learns the outcome only from the
        // result code.
        this.setResult(GO_TO_LOYALTY_CARD_RESULT, data);
        finish();
    }

    private void goToOrderActivityResult()
    {
        Intent data = new Intent();
        this.setResult(GO_TO_ORDER_ACTIVITY_RESULT, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from ProductActivity are handled; results from OrderActivity, started with
        // ORDERS_ACTIVITY_REQUEST_CODE, are ignored. The two result codes differ, so at most one
        // branch runs, and it finishes this activity with the same code, passing it up the chain.
        if (requestCode == PRODUCT_ACTIVITY_REQUEST_CODE)
        {
            if (resultCode == GO_TO_LOYALTY_CARD_RESULT) goToLoyaltyCardResult();
            if (resultCode == GO_TO_ORDER_ACTIVITY_RESULT) goToOrderActivityResult();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        GeolocationService.startService(this);

        Intent i = getIntent();
        // Defaults to 0 if the extra is missing, and that value then goes to downloadMenu
        // unchecked.
        cafeId = i.getLongExtra(CAFE_ID_EXTRA, 0);
        logo = i.getStringExtra(CAFE_ID_LOGO);
        isShowAlert = i.getBooleanExtra(IS_SHOW_ALERT, false);

        // init runs before the presenter exists. This works because its listeners read
        // presenterFragment only when clicked, which happens after the assignment below.
        init();
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, MenuActivityPresenterFragment.class);
        presenterFragment.downloadMenu(cafeId);
    }

    private void init()
    {
        textViewError = (TextView)findViewById(R.id.text_view_error);
        mainLinearLayout = (LinearLayout)findViewById(R.id.main_layout);

        imageViewLogo = (RoundingAllCornersInTheImageView)findViewById(R.id.cafe_logo);
        // Glide loads the logo from the passed string, shows a vector placeholder while loading
        // and shows a fixed drawable if loading fails.
        Glide.with(getApplicationContext())
                .load(logo)
                .centerCrop()
                .placeholder(VectorDrawableCompat.create(getApplicationContext().getResources(),R.drawable.loading_drawable,null))
                .error(R.drawable.maybeecoffee_image)
                .into(imageViewLogo);

        alertView = (AlertView)findViewById(R.id.alert_view);
        alertView.setData(getResources().getString(R.string.thank_for_order), getResources().getString(R.string.go_to_the_order), getResources().getString(R.string.resume_purchases), new AlertView.AlertClickListener() {
            @Override
            public void goToClick() {
                // Hides the frame through the presenter, so when this activity resumes, UPDATE_ALL
                // reads the flag as false.
                presenterFragment.isShowAlertView(false);
                OrderActivity.startActivityForResult(MenuActivity.this, ORDERS_ACTIVITY_REQUEST_CODE, cafeId);
            }

            @Override
            public void resumeClick() {
                presenterFragment.isShowAlertView(false);
            }
        });

        progressFrame = (ProgressFrame)findViewById(R.id.progress_frame);

        menuListViewLayout = (MenuListViewLayout)findViewById(R.id.menu_list_view);
        menuListViewLayout.getListViewAdapter().setAddClickListener(new MenuListViewAdapter.AddClickListener() {
            @Override
            public void onAddClick(Product product)
            {
                // Precondition: the menu must have loaded, or getProfileProducts returns null. The
                // product is stored synchronously on the main thread before either branch below
                // runs.
                ProfileProducts profileProducts = presenterFragment.getProfileProducts();
                MApp.cnt().getMenuUC().addProductForStorage(profileProducts.getCafeNetwork(), profileProducts.getCafe(), product);
                // With the alert flag set, the user stays on the menu and sees the thank-you
                // frame; otherwise this activity finishes and tells the caller to open the order
                // screen.
                if (isShowAlert) presenterFragment.isShowAlertView(true);
                else goToOrderActivityResult();
            }
        });
        menuListViewLayout.getListViewAdapter().setOnProductClickListener(new MenuListViewAdapter.OnProductClickListener() {
            @Override
            public void productClick(long productId) {
                // The id comes from the adapter. getProductById returns null if no loaded product
                // has that id, so this relies on the adapter showing only products from the
                // presenter's current list.
                Product product = presenterFragment.getProductById(productId);
                ProductActivity.startActivityForResult(MenuActivity.this, PRODUCT_ACTIVITY_REQUEST_CODE, cafeId, product.getProductId(), product.getProductImages(), product.getProductName(),
                        product.getProductDescription(), product.getPrice().getValue(), product.getPriceMacoin().getValue(), product.getBonusMacoin().getValue(), isShowAlert);
            }
        });
    }

    /**
     * Each presenter update flag is tested with a bitwise AND. A combined mask such as
     * UPDATE_PROGRESS | UPDATE_ERROR (2 | 4 = 6) refreshes exactly those two parts, and UPDATE_ALL
     * (-1) refreshes all four.
     */
    @Override
    public void updateView(long updateFlag) {
        if ((MenuActivityPresenterFragment.UPDATE_MENU & updateFlag) != 0){
            presenterFragment.updateMenu(menuListViewLayout);
        }
        if ((MenuActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0){
            presenterFragment.updateProgress(progressFrame);
        }
        if ((MenuActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0){
            presenterFragment.updateError(mainLinearLayout, textViewError);
        }
        if ((MenuActivityPresenterFragment.UPDATE_ALERT & updateFlag) != 0){
            presenterFragment.updateAlertView(alertView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repaints every part from the presenter's current fields whenever the activity comes to
        // the foreground, so the views match the presenter's state.
        updateView(MenuActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
