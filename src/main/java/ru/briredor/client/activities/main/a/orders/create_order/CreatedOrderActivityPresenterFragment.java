/*
 * Presenter fragment that loads one order, pays for it by macoins or by money, or cancels it, and
 * fills the order screen from the result. Each network call runs in an AsyncTask whose
 * onPreExecute and onPostExecute change the shared flags and the cached CreateOrder on the main
 * thread. doInBackground calls the use case and wraps either the order or the UCException in an
 * ExceptionResult. The activity's views are then refreshed through updateViewIfPossible with an
 * UPDATE_ flag, and the matching update* method reads the cached state into the views passed to
 * it.
 */
package ru.briredor.client.activities.main.a.orders.create_order;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.create_order.create_order_views.ImageTarget;
import ru.briredor.client.activities.main.a.orders.create_order.create_order_views.ProductViewForCreatedOrder;
import ru.briredor.client.activities.main.a.orders.create_order.create_order_views.PromoActionForCreatedOrder;
import ru.briredor.client.activities.main.a.orders.create_order.create_order_views.TotalPriceViewForCreatedOrder;
import ru.briredor.client.activities.view_pin.create_pin_view.CreatePinViewDrawable;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cart.CreateOrder;
import ru.briredor.client.tools.views.alert.CancelOrderAlertView;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class CreatedOrderActivityPresenterFragment extends PresenterFragmentForActivity<CreatedOrderActivity> {

    /**
     * Every flag below is a distinct power of two, so each takes its own bit and flags can be
     * OR-ed together; -1 has every bit set in two's complement, so a bitwise test against it
     * matches all flags.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_TOP_INFO = 1;
    public static long UPDATE_QR = 2;
    public static long UPDATE_BACKGROUND_IMAGE = 4;
    public static long UPDATE_ORDER = 8;
    public static long UPDATE_TOTAL = 16;
    public static long UPDATE_BUTTON_LAYOUT = 32;
    public static long UPDATE_PROGRESS = 64;
    public static long UPDATE_ERROR = 128;
    public static long UPDATE_ALERT = 256;

    /**
     * Last order returned by any task; stays null until a download succeeds, and a failed call
     * keeps the previous value.
     */
    private CreateOrder createOrder;
    private String errorText;
    private boolean isShowProgressFrame = false;
    /**
     * Starts true while errorText is null, so before the first download finishes updateError hides
     * the main layout and shows an empty error view.
     */
    private boolean isShowErrorMessage = true;
    private boolean isShowAlert = false;

    public void downloadOrder(long orderId){
        new DownloadOrderAsyncTask().execute(orderId);
    }

    public void payByMacoins(){
        // Needs a loaded order: createOrder must be non-null here, so call this only after
        // downloadOrder has succeeded.
        new PayByMacoinsAsyncTask().execute(createOrder.getOrderId());
    }

    public void payByMoney(){
        new PayByMoneyAsyncTask().execute(createOrder.getOrderId());
    }
    public void isShowAlert(boolean isShowAlert){
        this.isShowAlert = isShowAlert;
        updateViewIfPossible(UPDATE_ALERT);
    }

    public void cancelOrder(long orderId){
        new CancelOrderAsyncTask().execute(orderId);
    }

    /**
     * Renders the order id as a square QR bitmap 200 dp wide, or returns null if the encoder
     * rejects the input or fails.
     */
    private Bitmap encodeAsBitmap(long code){
        Writer writer = new MultiFormatWriter();
        BitMatrix result = null;
        Bitmap bitmap = null;
        try {
            // The side is scaled by screen density, e.g. density 2.0 gives 400 by 400 px; order
            // 1024 is encoded as the text "1024".
            result = writer.encode(String.valueOf(code), BarcodeFormat.QR_CODE,
                    (int)(200 * getContext().getResources().getDisplayMetrics().density),
                    (int)(200 * getContext().getResources().getDisplayMetrics().density), null);
        } catch (IllegalArgumentException iae) {
            return bitmap;
        } catch (WriterException e) {
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Row-major buffer: pixel (x, y) sits at y * w + x, black where the matrix bit is set and
        // white elsewhere.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels,
                0,
                (int)(200 * getContext().getResources().getDisplayMetrics().density),
                0,
                0, w, h);
        return bitmap;
    }


    public CreateOrder getCreateOrder() {
        return createOrder;
    }

    /**
     * Does nothing while no order is loaded; the three-points icon is shown only for status ids 1,
     * 6 and 7, the same ids that allow the pay button in updateButtonLayout.
     */
    public void updateTopInfo(TextView textViewOrderId, TextView textViewStatus, TextView textViewAddress, ImageView threeWhitePoints){
        if (createOrder != null) {
            textViewOrderId.setText(getContext().
                    getResources().getString(R.string.order_number) +
                    createOrder.getOrderId());
            textViewStatus.setText(createOrder.getStatusName());
            textViewAddress.setText(createOrder.getAddress());
            if (createOrder.getStatusId() == 1 || createOrder.getStatusId() == 6 ||
                    createOrder.getStatusId() == 7){
                threeWhitePoints.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift between statuses.
                threeWhitePoints.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateQR(FrameLayout qrCodeLayout, ImageView imageViewQRCode, TextView textViewQRCodeId,
                         TextView textViewShowIsQRCode, RelativeLayout topRelativeLayout){
        if (createOrder != null){
            // For status ids 2, 3 and 4 the QR block is removed and the top area shrinks to 100
            // dp, e.g. 300 px at density 3.
            if (createOrder.getStatusId() == 4 || createOrder.getStatusId() == 3 || createOrder.getStatusId() == 2){
                textViewShowIsQRCode.setVisibility(View.GONE);
                qrCodeLayout.setVisibility(View.GONE);
                topRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)(100 * getActivity().getResources().getDisplayMetrics().density)));
            } else{
                textViewShowIsQRCode.setVisibility(View.VISIBLE);
                qrCodeLayout.setVisibility(View.VISIBLE);
                qrCodeLayout.setBackgroundDrawable(new CreatePinViewDrawable());
                // encodeAsBitmap may return null, in which case the image view is cleared while
                // the id text is still shown.
                Bitmap bitmap = encodeAsBitmap(createOrder.getOrderId());
                imageViewQRCode.setImageBitmap(bitmap);
                textViewQRCodeId.setText(String.valueOf(createOrder.getOrderId()));
            }
        }
    }

    public void updateBackgroundImage(RelativeLayout backgroundLayout){
        // Glide shows the vector placeholder while loading and the bundled drawable if loading
        // fails; the result goes to an ImageTarget built on the background layout.
        if (createOrder != null)
            Glide.with(getContext())
                    .load(createOrder.getImage())
                    .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image)
                    .into(new ImageTarget(backgroundLayout, getActivity()));
    }

    public void updateOrder(LinearLayout containerPromoActionLayout, LinearLayout containerProducts){
        if (createOrder != null){
            // Both containers are emptied first so that repeated refreshes, such as UPDATE_ALL
            // after each task, do not add duplicate rows.
            containerPromoActionLayout.removeAllViews();
            containerProducts.removeAllViews();
            // Promo actions and products are each added as one view per list item, in list order.
            for (int i = 0; i < createOrder.getPromoActionForOrders().size(); i++) {
                PromoActionForCreatedOrder promoActionForCreatedOrder = new PromoActionForCreatedOrder(getContext());
                promoActionForCreatedOrder.setData(createOrder.getPromoActionForOrders().get(i));
                containerPromoActionLayout.addView(promoActionForCreatedOrder);
            }
            for (int i = 0; i < createOrder.getProducts().size(); i++){
                ProductViewForCreatedOrder productViewForCreatedOrder = new ProductViewForCreatedOrder(getContext());
                productViewForCreatedOrder.setData(createOrder.getProducts().get(i));
                containerProducts.addView(productViewForCreatedOrder);
            }
        }
    }

    public void updateTotal(TotalPriceViewForCreatedOrder totalPriceView){
        if (createOrder != null){
            // The three values go in the order total price, total in macoins, bonus macoins, as
            // setData expects them.
            totalPriceView.setData(createOrder.getTotalPrice().getValue(), createOrder.getTotalPriceMacoin().getValue(),
                    createOrder.getTotalBonusMacoin().getValue());
        }
    }

    /**
     * Chooses the macoin button text and whether the button row is visible from the status, the
     * pay-by-macoins flag and the balance; the available balance text is written whenever an order
     * is loaded.
     */
    public void updateButtonLayout(LinearLayout containerButtonLayout, TextView textViewPriceMacoin, BlueButton blueButton){
        if (createOrder != null){
            if (createOrder.getStatusId() == 1 || createOrder.getStatusId() == 6 ||
                    createOrder.getStatusId() == 7){
                if (createOrder.isPayByMacoins()){
                    // When the order is already paid by macoins only the text changes, and the row
                    // keeps whatever visibility it had before.
                    blueButton.setText(getContext().getResources().getString(R.string.cancel_pay_macoins));
                } else {
                    blueButton.setText(getContext().getResources().getString(R.string.pay_macoins));
                    // The row shows only if the balance covers the macoin price and that price's
                    // string form is not "0": balance 150 against price 120 shows it, balance 100
                    // against 120 hides it, and price 0 hides it.
                    if (createOrder.getAvailableMacoins().getValue().compareTo(createOrder.getTotalPriceMacoin().getValue()) >= 0 &&
                            !createOrder.getTotalPriceMacoin().getValue().toString().equals("0")){
                        containerButtonLayout.setVisibility(View.VISIBLE);
                    } else {
                        containerButtonLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Any status other than 1, 6 or 7 hides the payment row.
                containerButtonLayout.setVisibility(View.GONE);
            }
            textViewPriceMacoin.setText(getContext().getResources().getString(R.string.available) +
                    " " +
                    createOrder.getAvailableMacoins().getValue());
        }
    }

    /**
     * Reads only isShowProgressFrame, which each task sets, so this works even before an order is
     * loaded.
     */
    public void updateProgress(ProgressFrame progressFrame){
        if (isShowProgressFrame){
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Error view and main layout are exclusive: one is VISIBLE whenever the other is GONE.
     */
    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView){
        if (isShowErrorMessage){
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            // Clearing the text keeps an old message from reappearing if the view is shown again
            // before errorText is set.
            errorTextView.setText(null);
        }
    }

    public void updateAlert(CancelOrderAlertView cancelOrderAlertView){
        if (isShowAlert)
            cancelOrderAlertView.setVisibility(View.VISIBLE);
        else
            cancelOrderAlertView.setVisibility(View.GONE);
    }

    /**
     * Loads the order by id; onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread, so the shared fields are written only from the main
     * thread.
     */
    public class DownloadOrderAsyncTask extends AsyncTask<Long, Void, ExceptionResult<CreateOrder>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            // Only the progress frame is refreshed here, so it appears before the request starts.
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<CreateOrder> doInBackground(Long... ints) {
            ExceptionResult<CreateOrder> ex;
            try {
                // Only UCException is turned into an error result; any other exception leaves
                // doInBackground uncaught.
                CreateOrder co = MApp.cnt().getCreateOrderUC().downloadOrder(ints[0]);
                ex = new ExceptionResult<>(co, null);
            } catch (UCException ucEx) {
                ex = new ExceptionResult<>(null, ucEx);
            }
            return ex;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CreateOrder> createOrderExceptionResult) {
            super.onPostExecute(createOrderExceptionResult);
            isShowProgressFrame = false;
            // An error keeps the previously loaded order and stores the message for updateError;
            // success replaces the order and hides the error view.
            if (createOrderExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = createOrderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                createOrder = createOrderExceptionResult.getData();
            }
            // A full refresh is needed because a new order can change every part of the screen, as
            // well as the progress and error state.
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Same flow as DownloadOrderAsyncTask but calls the macoin payment use case; the returned
     * order replaces the cached one.
     */
    public class PayByMacoinsAsyncTask extends AsyncTask<Long, Void, ExceptionResult<CreateOrder>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<CreateOrder> doInBackground(Long... aLong) {
            ExceptionResult<CreateOrder> ex;
            try {
                CreateOrder co = MApp.cnt().getCreateOrderUC().payByMacoins(aLong[0]);
                ex = new ExceptionResult<>(co, null);
            } catch (UCException ucEx) {
                ex = new ExceptionResult<>(null, ucEx);
            }
            return ex;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CreateOrder> createOrderExceptionResult) {
            super.onPostExecute(createOrderExceptionResult);
            isShowProgressFrame = false;
            if (createOrderExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = createOrderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                createOrder = createOrderExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Same flow again with the money payment use case, so the screen redraws from the order
     * returned after payment.
     */
    public class PayByMoneyAsyncTask extends AsyncTask<Long, Void, ExceptionResult<CreateOrder>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<CreateOrder> doInBackground(Long... aLong) {
            ExceptionResult<CreateOrder> ex;
            try {
                CreateOrder co = MApp.cnt().getCreateOrderUC().payByMoney(aLong[0]);
                ex = new ExceptionResult<>(co, null);
            } catch (UCException ucEx) {
                ex = new ExceptionResult<>(null, ucEx);
            }
            return ex;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CreateOrder> createOrderExceptionResult) {
            super.onPostExecute(createOrderExceptionResult);
            isShowProgressFrame = false;
            if (createOrderExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = createOrderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                createOrder = createOrderExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Cancels the order without raising the progress frame first, since onPreExecute sets no
     * flags.
     */
    public class CancelOrderAsyncTask extends AsyncTask<Long, Void, ExceptionResult<CreateOrder>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ExceptionResult<CreateOrder> doInBackground(Long... ints) {
            ExceptionResult<CreateOrder> ex;
            try {
                CreateOrder co = MApp.cnt().getCreateOrderUC().cancelOrder(ints[0]);
                ex = new ExceptionResult<>(co, null);
            } catch (UCException ucEx) {
                ex = new ExceptionResult<>(null, ucEx);
            }
            return ex;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CreateOrder> createOrderExceptionResult) {
            super.onPostExecute(createOrderExceptionResult);
            isShowProgressFrame = false;
            // The confirmation alert is closed whatever the outcome, before the error or the new
            // order is applied.
            isShowAlert = false;
            if (createOrderExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = createOrderExceptionResult.getError().getMessage();
            } else{
                createOrder = createOrderExceptionResult.getData();
                isShowErrorMessage = false;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
