/*
 * Keeps the product screen's state and runs its add-to-storage work, redrawing ProductActivity
 * through update flags. The setters and the two AsyncTasks change fields, then pass the bits of
 * the changed parts to updateViewIfPossible; the activity's updateView answers by calling the
 * matching update method here with its views. Both tasks run the same menu use case on a
 * background thread and differ only in what a success turns on: the alert, or the one-shot
 * addSuccessfully flag. Fields are written in setters and in the tasks' main-thread callbacks,
 * never in doInBackground.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.menu.product;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class ProductActivityPresenterFragment extends PresenterFragmentForActivity<ProductActivity> {

    /**
     * Bit flags for updateView. UPDATE_ALL is -1, whose two's-complement form has every bit set,
     * so each (flag & UPDATE_ALL) != 0 test passes. A new part needs an unused power of two.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_PRODUCT = 1; //00000000 00000001
    public static long UPDATE_PROGRESS = 1 << 1; //00000000 00000010
    public static long UPDATE_ERROR = 1 << 2; //00000000 00000100
    public static long UPDATE_ALERT = 1 << 3; //00000000 00001000
    public static long UPDATE_ADD_SUCCESSFULLY = 1 << 4; //00000000 00010000

    private Product product;

    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    private boolean isShowAlertView = false;

    private String errorText;
    /**
     * One-shot flag: the without-alert task sets it on success, and updateAddSuccessfully clears
     * it after the action runs.
     */
    boolean addSuccessfully = false;


    public void isShowAlertView(boolean isShowAlertView) {
        this.isShowAlertView = isShowAlertView;
        updateViewIfPossible(UPDATE_ALERT);
    }

    public void setProduct(Product product) {
        this.product = product;
        updateViewIfPossible(UPDATE_ALL);
    }

    /**
     * Needs setProduct to have been called first, since product is null before that.
     */
    public long getCafeId() {
        return product.getCafeId();
    }

    public void downloadCafeAndSaveProductFromStorageWithAlert() {
        new DownloadCafeAndSaveProductFromStorageWithAlertAsyncTask().execute(product);
    }

    public void downloadCafeAndSaveProductFromStorageWithoutAlert() {
        new DownloadCafeAndSaveProductFromStorageWithoutAlertAsyncTask().execute(product);
    }

    /**
     * Does nothing until a product is set.
     */
    public void updateProduct(PhotosView photosView, TextView textViewName, TextView textViewPrice, TextView textViewPriceMacoin, TextView textViewBonusMacoin, TextView textViewDescription) {
        if (product != null) {
            photosView.setImages(product.getProductImages(), false);
            textViewName.setText(product.getProductName());

            // The French number format groups thousands with a space-like separator and uses a
            // comma for decimals, so 1234.5 shows as "1 234,5" followed by the currency string.
            Locale local = Locale.FRANCE;
            String text = NumberFormat.getNumberInstance(local).format(product.getPrice().getValue()) + " " + getContext().getResources().getString(R.string.currency);
            textViewPrice.setText(text);

            textViewPriceMacoin.setText(String.valueOf(product.getPriceMacoin().getValue()));
            textViewBonusMacoin.setText("+ " + product.getBonusMacoin().getValue());
            textViewDescription.setText(product.getProductDescription());

            // A zero amount is detected by its text form "0"; INVISIBLE hides the view but keeps
            // its space in the layout, unlike GONE.
            if (product.getBonusMacoin().getValue().toString().equals("0")) {
                textViewBonusMacoin.setVisibility(View.INVISIBLE);
            } else {
                textViewBonusMacoin.setVisibility(View.VISIBLE);
            }

            if (product.getPriceMacoin().getValue().toString().equals("0")) {
                textViewPriceMacoin.setVisibility(View.INVISIBLE);
            } else {
                textViewPriceMacoin.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    /**
     * The main layout and the error text are shown alternately, never together, and hiding the
     * error also clears its text.
     */
    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        if (isShowErrorMessage) {
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }
    }

    public void updateAlertView(AlertView alertView) {
        if (isShowAlertView){
            alertView.setVisibility(View.VISIBLE);
        } else {
            alertView.setVisibility(View.GONE);
        }
    }

    /**
     * Fires the activity's action at most once per successful add; clearing the flag right after
     * stops the full redraw in onResume from firing it again.
     */
    public void updateAddSuccessfully(ProductActivity.AddSuccessfully addSuccessfully) {
        if(this.addSuccessfully){
            addSuccessfully.goToIrderActivityAction.doIt();
        }
        this.addSuccessfully = false;
    }

    /**
     * Background add that shows the thank-you alert on success.
     */
    public class DownloadCafeAndSaveProductFromStorageWithAlertAsyncTask extends AsyncTask<Product, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground, so the progress frame
            // appears before the work starts.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Product... products) {
            ExceptionResult<Void> result;

            // Only a UCException becomes an error result; the value part is a Void and so always
            // null.
            try {
                final Void result1 = MApp.cnt().getMenuUC()
                        .downloadCafeAndSaveProductFromStorage(products[0]);
                result = new ExceptionResult<>(result1, null);

            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            // On failure the error text replaces the main layout and the alert stays hidden; on
            // success the alert shows and any earlier error is cleared.
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
                isShowAlertView = false;

            } else {
                isShowAlertView = true;
                isShowErrorMessage = false;
            }

            // A single redraw covers the three parts changed above.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_ALERT);
        }
    }

    /**
     * Does the same work as the alert task, but a success raises addSuccessfully instead, which
     * makes the activity finish with GO_TO_ORDER_ACTIVITY_RESULT.
     */
    public class DownloadCafeAndSaveProductFromStorageWithoutAlertAsyncTask extends AsyncTask<Product, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Product... products) {
            ExceptionResult<Void> result;

            try {
                final Void result1 = MApp.cnt().getMenuUC()
                        .downloadCafeAndSaveProductFromStorage(products[0]);
                result = new ExceptionResult<>(result1, null);

            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;

            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
                isShowAlertView = false;

            } else {
                isShowErrorMessage = false;
                addSuccessfully = true;
            }

            // UPDATE_ADD_SUCCESSFULLY takes the place of UPDATE_ALERT here, so the activity's
            // action runs during this redraw.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_ADD_SUCCESSFULLY);
        }
    }
}
