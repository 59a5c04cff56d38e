/*
 * Holds the state of the order screen and runs its network work on AsyncTasks: downloading the
 * cart, removing a promo action or product, and creating the order. Each task shows progress in
 * onPreExecute and gets the use case's result or UCException inside an ExceptionResult off the
 * main thread. Back on the main thread it stores the result in the shared fields, then asks for a
 * redraw with bit flags. The update methods called from OrderActivity.updateView copy these fields
 * into the views. A successful create sets a one-shot flag, and updateCreatedSuccessfully turns
 * that flag into navigation.
 */
package ru.briredor.client.activities.main.a.orders.order;

import android.os.AsyncTask;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.orders.order.order_views.OrderRecyclerViewLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cart.Order;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.toast.ToastHelper;

public class OrderActivityPresenterFragment extends PresenterFragmentForActivity<OrderActivity> {

    // Bit flags for OrderActivity.updateView
    public static long UPDATE_ALL = -1;
    /**
     * Flags are combined with OR. For example, UPDATE_RECYCLER_VIEW | UPDATE_PROGRESS |
     * UPDATE_ERROR is 2 | 4 | 8 = 14, which skips the top panel (1) and the created-successfully
     * step (16).
     */
    public static long UPDATE_TOP_PANEL = 1 << 0;
    public static long UPDATE_RECYCLER_VIEW = 1 << 1;
    public static long UPDATE_PROGRESS = 1 << 2;
    public static long UPDATE_ERROR = 1 << 3;
    public static long UPDATE_CREATED_SUCCESSFULLY = 1 << 4;

    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    /**
     * A one-shot flag: set only by a successful create, and cleared by updateCreatedSuccessfully
     * after the next-screen action runs.
     */
    boolean createOrderSuccessfully = false;
    private String errorText;

    /**
     * Stays null until the first successful download or removal. On error the previous order is
     * kept.
     */
    private Order order;
    private long orderId;

    /**
     * Builds a new task on each call, because an AsyncTask instance can be executed only once.
     */
    public void downloadOrder(long cafeId) {
        DownloadOrderAsyncTask downloadOrderAsyncTask = new DownloadOrderAsyncTask();
        downloadOrderAsyncTask.execute(cafeId);
    }

    public String getLogo() {
        if (order != null) {
            return order.getCafeNetworkLogo();
        } else {
            return null;
        }
    }

    public void removePromoAction(long promoActionId, long cafeId) {
        RemovePromoActionAsyncTask removePromoActionAsyncTask = new RemovePromoActionAsyncTask();
        // Both ids are boxed into Object varargs and cast back to long by position in
        // doInBackground, so the argument order matters.
        removePromoActionAsyncTask.execute(promoActionId, cafeId);
    }

    public void removeProduct(long productId, long cafeId) {
        RemoveProductAsyncTask removeProductAsyncTask = new RemoveProductAsyncTask();
        removeProductAsyncTask.execute(productId, cafeId);
    }

    /**
     * Reads the lists of the loaded order, so it relies on a completed download. If both lists are
     * empty, it only shows a toast and sends nothing.
     */
    public void createOrder(){
        if (order.getProducts().isEmpty() && order.getCafePromoActions().isEmpty()){
            ToastHelper.show(getContext(), getContext().getResources().getString(R.string.select_goods));
        } else {
            CreateOrderAsyncTask createOrderAsyncTask = new CreateOrderAsyncTask();
            createOrderAsyncTask.execute(order);
        }
    }

    public long getOrderId() {
        return orderId;
    }

    public class DownloadOrderAsyncTask extends AsyncTask<Long, Void, ExceptionResult<Order>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Order> doInBackground(Long... cafeId) {
            try {
                Order order = MApp.cnt().getOrderUC().downloadOrder(cafeId[0]);
                return new ExceptionResult<>(order, null);
            } catch (UCException e) {
                return new ExceptionResult<>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<Order> orderExceptionResult) {
            super.onPostExecute(orderExceptionResult);
            isShowProgressFrame = false;
            // The error message replaces the main layout through updateError. A success clears the
            // error and stores the fresh cart.
            if (orderExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = orderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                order = orderExceptionResult.getData();
            }
            // UPDATE_ALL also includes UPDATE_CREATED_SUCCESSFULLY, but that step does nothing
            // unless a create has just succeeded.
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public class RemovePromoActionAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Order>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Order> doInBackground(Object... args) {
            try {
                Order order = MApp.cnt().getOrderUC().removePromoAction((long) args[0], (long) args[1]);
                return new ExceptionResult<>(order, null);
            } catch (UCException e) {
                return new ExceptionResult<>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<Order> orderExceptionResult) {
            super.onPostExecute(orderExceptionResult);
            isShowProgressFrame = false;
            if (orderExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = orderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                order = orderExceptionResult.getData();
            }
            // A removal does not change the cafe, so the top panel is left as it is.
            updateViewIfPossible(UPDATE_RECYCLER_VIEW | UPDATE_PROGRESS | UPDATE_ERROR);
        }
    }

    public class RemoveProductAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Order>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Order> doInBackground(Object... args) {
            try {
                Order order = MApp.cnt().getOrderUC().removeProduct((long) args[0], (long) args[1]);
                return new ExceptionResult<>(order, null);
            } catch (UCException e) {
                return new ExceptionResult<>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<Order> orderExceptionResult) {
            super.onPostExecute(orderExceptionResult);
            isShowProgressFrame = false;
            if (orderExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = orderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                order = orderExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_RECYCLER_VIEW | UPDATE_PROGRESS | UPDATE_ERROR);
        }
    }

    /**
     * Returns the id of the new order instead of an updated cart.
     */
    public class CreateOrderAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Long>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Long> doInBackground(Object... args) {
            try {
                Long ordersId = MApp.cnt().getOrderUC().createOrder((Order) args[0]);
                return new ExceptionResult<>(ordersId, null);
            } catch (UCException e) {
                return new ExceptionResult<>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<Long> orderExceptionResult) {
            super.onPostExecute(orderExceptionResult);
            isShowProgressFrame = false;
            if (orderExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = orderExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                orderId = orderExceptionResult.getData();
                // Redrawing with UPDATE_ALL below includes bit 16, so updateCreatedSuccessfully
                // sees this flag and starts the next screen.
                createOrderSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public void updateTopPanel(ImageView logo, TextView textViewNetworkName) {
        // Skipped before any order has loaded. Glide shows the loading drawable while the logo
        // loads and a fixed image if loading fails.
        if (order != null) {
            Glide.with(getContext()).load(order.getCafeNetworkLogo()).centerCrop()
                    .placeholder(VectorDrawableCompat.create(getContext().getResources(), R.drawable.loading_drawable, null))
                    .error(R.drawable.maybeecoffee_image).into(logo);
            textViewNetworkName.setText(order.getCafeNetworkName());
        }
    }

    public void updateRecyclerViewLayout(OrderRecyclerViewLayout orderRecyclerViewLayout) {
        if (order != null) {
            orderRecyclerViewLayout.setData(order);
        }
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        // The error text and the main layout are never visible together. Clearing the text on the
        // success path leaves no stale message behind.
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

    public void updateCreatedSuccessfully(OrderActivity.CreateOrderSuccessfully createOrderSuccessfully){
        if (this.createOrderSuccessfully){
            createOrderSuccessfully.goToNextActivityAction.doIt();
        }
        // Clearing the flag after the action stops later redraws, such as the UPDATE_ALL in
        // onResume, from opening the created-order screen again.
        this.createOrderSuccessfully = false;
    }
}
