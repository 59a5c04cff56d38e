/*
 * Holds the state of a promo action screen and fills its views from that state. The public
 * download and add methods start AsyncTasks that call the cafe profile use case off the main
 * thread. Each task's onPreExecute and onPostExecute run on the main thread and set the shared
 * fields: progress, error text and flags, alert, add-success and the loaded ProfilePromoAction.
 * They then call updateViewIfPossible with bit flags naming the parts to refresh, and the update
 * methods read those fields into the given views. Both add methods read profilePromoAction, so a
 * download must have succeeded before either is called.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.promo_action;

import android.os.AsyncTask;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.cafes.products.PromoActionProduct;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.entities.cafes.promo_action.ProfilePromoAction;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class PromoActionActivityPresenterFragment extends PresenterFragmentForActivity<PromoActionActivity> {

    // Bit flags passed to updateViewIfPossible
    public static long UPDATE_ALL = -1L;
    /**
     * UPDATE_ALL above is -1L, which has every bit set, so it matches each single-bit flag here;
     * for example -1L & UPDATE_PRODUCTS is 4, not 0.
     */
    public static long UPDATE_LOGO = 1L;
    public static long UPDATE_DESCRIPTION = 1L << 1;
    public static long UPDATE_PRODUCTS = 1L << 2;
    public static long UPDATE_PROGRESS = 1L << 3;
    public static long UPDATE_ERROR = 1L << 4;
    public static long UPDATE_ALERT = 1L << 5;
    public static long UPDATE_ADD_SUCCESSFULLY = 1L << 6;

    /**
     * Stays null until a download succeeds; the logo, description and product update methods do
     * nothing while it is null.
     */
    private ProfilePromoAction profilePromoAction;
    private String errorText;
    private boolean isShowProgressFrame = false;
    /**
     * Starts true, so updateError hides the main layout and shows the error view until a download
     * succeeds.
     */
    private boolean isShowErrorMessage = true;
    private boolean isShowAlertView = false;
    /**
     * One-shot signal set by the add-without-alert task and reset by updateAddSuccessfully.
     */
    boolean addSuccessfully = false;

    public void downloadPromoAction(final long cafeId, final long promoActionId){
        // The ids are boxed into the Object varargs, and doInBackground casts them back in this
        // order: cafe id first, then promo action id.
        new DownloadPromoActionAsyncTask().execute(cafeId, promoActionId);
    }

    public void isShowAlertView(boolean isShowAlertView){
        // Only the alert part is refreshed; other flags stay as they are.
        this.isShowAlertView = isShowAlertView;
        updateViewIfPossible(UPDATE_ALERT);
    }

    public void addPromoActionFromStorageWithShowAlert(){
        // Requires a loaded profilePromoAction; the network, cafe and promo action are passed in
        // the order the task casts them. On success the alert is shown.
        new AddPromoActionFromStorageWithShowAlertAsyncTask().execute(profilePromoAction.getCafeNetwork(),
                profilePromoAction.getCafe(),
                profilePromoAction.getCafePromoAction());
    }

    public void addPromoActionFromStorageWithoutShowAlert(){
        // Same call as the alert variant, but on success it sets addSuccessfully instead of
        // showing the alert.
        new AddPromoActionFromStorageWithoutShowAlertAsyncTask().execute(profilePromoAction.getCafeNetwork(),
                profilePromoAction.getCafe(),
                profilePromoAction.getCafePromoAction());
    }

    public void updatePromoActionLogo(final ImageView promoActionLogo) {
        if (profilePromoAction != null) {
            // Glide shows the loading drawable while the image loads and falls back to the fixed
            // image resource if loading fails.
            Glide.with(getContext()).
                    load(profilePromoAction.getCafePromoAction().getActionLogo()).
                    centerCrop().
                    placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null)).
                    error(R.drawable.maybeecoffee_image).
                    into(promoActionLogo);
        }
    }

    public void updatePromoActionDescription(final TextView textViewPromoActionName,
                                             final TextView textViewActiveFrom,
                                             final TextView textViewActiveTo,
                                             final TextView textViewPrice,
                                             final TextView textViewPriceMacoin,
                                             final TextView textViewBonusMacoin,
                                             final TextView textViewActionDescription){

        if (profilePromoAction != null) {
            textViewPromoActionName.setText(profilePromoAction.getCafePromoAction().getActionName());
            // Dates are shown as two-digit day, two-digit month and four-digit year, separated by
            // dots.
            textViewActiveFrom.setText(CalendarHelper.format(profilePromoAction.getCafePromoAction().getActiveFrom(), "dd.MM.yyyy"));
            textViewActiveTo.setText(CalendarHelper.format(profilePromoAction.getCafePromoAction().getActiveTo(), "dd.MM.yyyy"));
            // The French number format uses a space-like thousands separator and a comma for
            // decimals, so 1234.5 becomes "1 234,5" before the currency string is appended.
            String price = NumberFormat.getNumberInstance(Locale.FRANCE).format(profilePromoAction.getCafePromoAction().getPrice().getValue());
            textViewPrice.setText(price + " " + getContext().getResources().getString(R.string.currency));
            textViewPriceMacoin.setText(String.valueOf(profilePromoAction.getCafePromoAction().getPriceMacoin().getValue()));
            textViewBonusMacoin.setText("+ " + profilePromoAction.getCafePromoAction().getBonusMacoin().getValue());
            textViewActionDescription.setText(profilePromoAction.getCafePromoAction().getActionDescription());

            // Hidden only when the value's string form is exactly "0". INVISIBLE still keeps the
            // view's space in the layout, unlike GONE.
            if(profilePromoAction.getCafePromoAction().getBonusMacoin().getValue().toString().equals("0")){
                textViewBonusMacoin.setVisibility(View.INVISIBLE);
            }else {
                textViewBonusMacoin.setVisibility(View.VISIBLE);
            }

            if(profilePromoAction.getCafePromoAction().getPriceMacoin().getValue().toString().equals("0")){
                textViewPriceMacoin.setVisibility(View.INVISIBLE);
            }else {
                textViewPriceMacoin.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateProducts(final LinearLayout productLayout) {
        if (profilePromoAction != null) {

            // Clearing first means a repeated refresh replaces the rows instead of appending
            // duplicates.
            productLayout.removeAllViews();

            ProductViewLayout productViewLayout = new ProductViewLayout(getContext());
            productViewLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Stays an empty string when the product has no images; otherwise the first image is
            // used.
            String logo = "";
            if (!profilePromoAction.getCafePromoAction().getProduct().getProductImages().isEmpty()){
                logo = profilePromoAction.getCafePromoAction().getProduct().getProductImages().get(0);
            }

            // The main product row uses setGeneralProductData, while the extra rows below use
            // setExtraProductData. Its click listener does nothing.
            productViewLayout.setGeneralProductData(profilePromoAction.getCafePromoAction().getProduct().getProductId(),
                    logo,
                    profilePromoAction.getCafePromoAction().getProduct().getProductName(),
                    profilePromoAction.getCafePromoAction().getProduct().getProductDescription(),
                    new ProductViewLayout.ProductClickListener() {
                        @Override
                        public void onProductClick(long productId) {

                        }
                    });
            productLayout.addView(productViewLayout);

            // Adds one row per extra product, after the main product and in list order.
            for (int i = 0; i < profilePromoAction.getCafePromoAction().getExtraProducts().size(); i++) {

                ProductViewLayout productViewLayout1 = new ProductViewLayout(getContext());
                productViewLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // Same empty-string fallback as the main product when this extra product has no
                // images.
                String logo1 = "";
                if (!profilePromoAction.getCafePromoAction().getExtraProducts().get(i).getProductImages().isEmpty()){
                    logo1 = profilePromoAction.getCafePromoAction().getExtraProducts().get(i).getProductImages().get(0);
                }

                productViewLayout1.setExtraProductData(profilePromoAction.getCafePromoAction().getExtraProducts().get(i).getProductId(),
                        logo1,
                        profilePromoAction.getCafePromoAction().getExtraProducts().get(i).getProductName(),
                        profilePromoAction.getCafePromoAction().getExtraProducts().get(i).getProductDescription(),
                        new ProductViewLayout.ProductClickListener() {
                            @Override
                            public void onProductClick(long productId) {

                            }
                        });
                productLayout.addView(productViewLayout1);
            }
        }
    }

    public void updateProgress(final ProgressFrame progressFrame) {
        // GONE removes the frame from the layout entirely, so no space is reserved while it is
        // hidden.
        if (isShowProgressFrame){
            progressFrame.setVisibility(View.VISIBLE);
        }else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    public void updateError(final LinearLayout mainLinearLayout, final TextView errorTextView) {
        // The main content and the error text are mutually exclusive: one is always GONE while the
        // other is VISIBLE.
        if (isShowErrorMessage){
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        }else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            // Clears the text so an old message does not linger while the view is hidden.
            errorTextView.setText(null);
        }
    }

    public void updateAlertView(final AlertView alertView){
        if (isShowAlertView){
            alertView.setVisibility(View.VISIBLE);
        }else {
            alertView.setVisibility(View.GONE);
        }
    }

    public void updateAddSuccessfully(final PromoActionActivity.AddSuccessfully addSuccessfullyAction) {
        // Runs the navigation at most once per successful add, because the flag is reset right
        // after the check whether or not it was set.
        if (addSuccessfully) addSuccessfullyAction.goToOrderActivityAction.doIt();
        addSuccessfully = false;
    }

    /**
     * Loads the promo action for the ids given to downloadPromoAction and publishes the result
     * through ExceptionResult, which holds either the data or the UCException.
     */
    public class DownloadPromoActionAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ProfilePromoAction>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress frame appears before
            // the request starts.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ProfilePromoAction> doInBackground(Object... params) {
            ExceptionResult<ProfilePromoAction> exceptionResult;

            try {
                // The params must be Long values; a different type fails the cast with
                // ClassCastException. Only UCException is caught here.
                ProfilePromoAction profilePromoAction = MApp.cnt().getCafeProfileUC().downloadPromoAction((long)params[0], (long)params[1]);
                exceptionResult = new ExceptionResult<>(profilePromoAction, null);
            }catch (UCException e){
                exceptionResult = new ExceptionResult<>(null, e);
            }

            return exceptionResult;
        }

        @Override
        protected void onPostExecute(ExceptionResult<ProfilePromoAction> profilePromoActionExceptionResult) {
            super.onPostExecute(profilePromoActionExceptionResult);
            isShowProgressFrame = false;

            // On failure the exception message becomes the error text and any earlier
            // profilePromoAction is kept. On success the error view is turned off and the new data
            // replaces the field.
            if (profilePromoActionExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = profilePromoActionExceptionResult.getError().getMessage();
            }else {
                isShowErrorMessage = false;
                profilePromoAction = profilePromoActionExceptionResult.getData();
            }

            // Every part is refreshed, because new data affects the logo, description and products
            // as well as the flags.
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Adds the loaded promo action through the use case, then shows the alert view only if that
     * succeeds.
     */
    public class AddPromoActionFromStorageWithShowAlertAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Void>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Object... params) {
            ExceptionResult<Void> exceptionResult;

            try {
                // The casts rely on the argument order from
                // addPromoActionFromStorageWithShowAlert: network, cafe, promo action.
                Void result = MApp.cnt().getCafeProfileUC().addPromoActionFromStorage((CafeNetwork) params[0],
                        (Cafe) params[1],
                        (CafePromoAction) params[2]);
                exceptionResult = new ExceptionResult<>(result, null);
            }catch (UCException e){
                exceptionResult = new ExceptionResult<>(null, e);
            }

            return exceptionResult;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> voidExceptionResult) {
            super.onPostExecute(voidExceptionResult);
            isShowProgressFrame = false;

            // On failure the alert is hidden and the error shown; on success the alert is shown
            // and the error cleared.
            if (voidExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = voidExceptionResult.getError().getMessage();
                isShowAlertView = false;
            }else {
                isShowAlertView = true;
                isShowErrorMessage = false;
            }

            // Combines progress, error and alert into 8 | 16 | 32 = 56; logo, description and
            // products are left untouched.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_ALERT);
        }
    }

    /**
     * Performs the same use case call as the alert variant, but signals success through
     * addSuccessfully instead of the alert.
     */
    public class AddPromoActionFromStorageWithoutShowAlertAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Void>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS );
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Object... params) {
            ExceptionResult<Void> exceptionResult;

            try {
                Void result = MApp.cnt().getCafeProfileUC().addPromoActionFromStorage((CafeNetwork) params[0],
                        (Cafe) params[1],
                        (CafePromoAction) params[2]);
                exceptionResult = new ExceptionResult<>(result, null);
            }catch (UCException e){
                exceptionResult = new ExceptionResult<>(null, e);
            }

            return exceptionResult;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> voidExceptionResult) {
            super.onPostExecute(voidExceptionResult);
            isShowProgressFrame = false;

            // Unlike the alert variant, a failure here leaves isShowAlertView unchanged.
            if (voidExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = voidExceptionResult.getError().getMessage();
            }else {
                isShowErrorMessage = false;
                // Set only on success; updateAddSuccessfully reads it and then clears it.
                addSuccessfully = true;
            }

            // Combines progress, error and add-success into 8 | 16 | 64 = 88, so the add-success
            // update runs alongside the error and progress refresh.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_ADD_SUCCESSFULLY );
        }
    }
}
