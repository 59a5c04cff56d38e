/*
 * Keeps the state of the orders screen (loaded orders, progress and error flags, error text) and
 * loads orders on background AsyncTasks. A full download shows progress, then either stores the
 * result or records the error message. An offset download adds the next page to the list already
 * held. Both tasks end by asking the activity to redraw through bit flags, and the activity calls
 * back into updateOrders, updateProgress and updateError with its views.
 */
package ru.briredor.client.activities.main.a.orders;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.activities.main.a.orders.orders_views.OrdersListViewLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cart.ContentOrderForList;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class OrdersActivityPresenterFragment extends PresenterFragmentForActivity<OrdersActivity> {
    /**
     * -1 has every bit set, so each flag test in OrdersActivity.updateView passes.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_ORDERS = 1;
    public static long UPDATE_PROGRESS = 2;
    public static long UPDATE_ERROR = 4;
    private boolean isShowProgressFrame = false;
    /**
     * Starts true, so until a download succeeds, updateError hides the main layout and shows the
     * error view with a null text.
     */
    private boolean isShowErrorMessage = true;
    private ContentOrderForList contentOrderForList;
    private String errorText;
    /**
     * Each call starts a new task; earlier tasks still running are not cancelled, so each one
     * writes its result when it finishes.
     */
    public void downloadOrders(long cafeNetworkId, long loyaltyCardId) {
        DownloadOrdersAsyncTask downloadOrdersAsyncTask = new DownloadOrdersAsyncTask();
        downloadOrdersAsyncTask.execute(cafeNetworkId, loyaltyCardId);
    }

    public void downloadOrdersByOffset(long loyaltyCardId, int offset) {
        // Paging needs a list already loaded that reports more data to fetch; otherwise the scroll
        // callback does nothing.
        if(contentOrderForList != null && contentOrderForList.isNeedUpdate()) {
            DownloadOrdersByOffsetAsyncTask downloadOrdersByOffsetAsyncTask = new DownloadOrdersByOffsetAsyncTask();
            downloadOrdersByOffsetAsyncTask.execute(loyaltyCardId, offset, contentOrderForList);
        }
    }

    public void updateOrders(OrdersListViewLayout ordersListViewLayout) {
        // Before the first successful load there is nothing to show, and the list view is left as
        // it is.
        if(contentOrderForList != null) {
            ordersListViewLayout.setData(contentOrderForList.getOrderForLists());
        }
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if(isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        if(isShowErrorMessage) {
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }
    }
    public class DownloadOrdersAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ContentOrderForList>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so the activity can show the progress frame
            // at once.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ContentOrderForList> doInBackground(Object... params) {
            ExceptionResult result;
            try {
                // The arguments arrive as boxed Objects in the order given to execute: the cafe
                // network id first, then the loyalty card id.
                ContentOrderForList orderForLists = MApp.cnt().getOrdersUC().downloadOrders((long)params[0], (long)params[1]);
                result = new ExceptionResult<ContentOrderForList>(orderForLists, null);
            } catch (UCException e) {
                result = new ExceptionResult<ContentOrderForList>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<ContentOrderForList> contentOrderForListExceptionResult) {
            super.onPostExecute(contentOrderForListExceptionResult);
            isShowProgressFrame = false;
            // On error the earlier contentOrderForList is kept; only the error flag and text
            // change.
            if(contentOrderForListExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = contentOrderForListExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                contentOrderForList = contentOrderForListExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Unlike the full download, this task leaves the progress flag alone, so paging runs without
     * the progress frame.
     */
    public class DownloadOrdersByOffsetAsyncTask extends AsyncTask<Object, Void, ExceptionResult<ContentOrderForList>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ExceptionResult<ContentOrderForList> doInBackground(Object... params) {
            ExceptionResult result;
            try {
                // Arguments are read in the order given to execute: loyalty card id as a long,
                // offset as an int, then the current list.
                ContentOrderForList orderForLists = MApp.cnt().getOrdersUC().downloadOrdersByOffset((long)params[0], (int)params[1], (ContentOrderForList)params[2]);
                result = new ExceptionResult<ContentOrderForList>(orderForLists, null);
            } catch (UCException e) {
                result = new ExceptionResult<ContentOrderForList>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<ContentOrderForList> contentOrderForListExceptionResult) {
            super.onPostExecute(contentOrderForListExceptionResult);
            // A failed page request sets the error flag, which hides the main layout, even if a
            // list was already loaded.
            if(contentOrderForListExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = contentOrderForListExceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                contentOrderForList = contentOrderForListExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

}
