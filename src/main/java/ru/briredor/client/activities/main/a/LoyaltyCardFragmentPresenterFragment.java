/*
 * Keeps the loyalty-card screen's state apart from its views: the card list, the error text and
 * three visibility flags. downloadLoyaltyCards starts an AsyncTask. Its onPreExecute turns
 * progress on and asks for a progress refresh, its doInBackground calls the loyalty-card use case
 * and wraps either the list or a UCException in an ExceptionResult, and its onPostExecute stores
 * the outcome and asks for a full refresh. The three update methods only read this state and apply
 * it to views passed in by the owning fragment.
 */
package ru.briredor.client.activities.main.a;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.a.loyalty_card_views.LoyaltyCardListViewLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cart.LoyaltyCard;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class LoyaltyCardFragmentPresenterFragment extends PresenterFragmentForAnotherFragment {

    /**
     * Single-bit flags 1, 2 and 4 that can be combined with OR. UPDATE_ALL is -1, which has every
     * bit set in two's complement, so any AND test against it is non-zero.
     */
    public static long UPDATE_LOYALTY_CARD = 1 << 0;
    public static long UPDATE_PROGRESS = 1 << 1;
    public static long UPDATE_ERROR = 1 << 2;
    public static long UPDATE_ALL = -1;

    /**
     * Starts empty rather than null, but a successful download replaces it with whatever the use
     * case returned, hence the null check below.
     */
    private List<LoyaltyCard> loyaltyCardList = new ArrayList<>();
    private String errorText;
    /**
     * Stays false until a download succeeds, so before any data arrives an empty list keeps the
     * list visible and the empty message hidden.
     */
    private boolean isShowIsEmptyMessage = false;
    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;

    public void downloadLoyaltyCards() {
        new DownloadLoyaltyCardsAsyncTask().execute();
    }

    public void updateLoyaltyCard(LoyaltyCardListViewLayout listViewLayout, TextView textViewLoyaltyCardIsEmpty) {
        if (loyaltyCardList != null) {
            // The empty message takes the list's place only after a successful download has
            // returned no cards.
            if (loyaltyCardList.isEmpty()) {
                if (isShowIsEmptyMessage) {
                    listViewLayout.setVisibility(View.GONE);
                    textViewLoyaltyCardIsEmpty.setVisibility(View.VISIBLE);
                } else {
                    listViewLayout.setVisibility(View.VISIBLE);
                    textViewLoyaltyCardIsEmpty.setVisibility(View.GONE);
                }
            } else {
                listViewLayout.setVisibility(View.VISIBLE);
                textViewLoyaltyCardIsEmpty.setVisibility(View.GONE);
                // New data reaches the list only when there is at least one card.
                listViewLayout.setData(loyaltyCardList);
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

    public void updateError(TextView errorTextView, LinearLayout mainLinearLayout) {
        // An error hides the whole main layout and shows only the error text.
        if (isShowErrorMessage) {
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            // Clears any old message when there is no error to show.
            errorTextView.setText(null);
        }
    }

    public class DownloadLoyaltyCardsAsyncTask extends AsyncTask<Void, Void, ExceptionResult<List<LoyaltyCard>>> {

        @Override protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            // Only the progress bit is sent, because nothing else has changed yet.
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override protected ExceptionResult<List<LoyaltyCard>> doInBackground(Void... params) {
            ExceptionResult<List<LoyaltyCard>> result;
            try {
                // Runs on the background thread, so the use-case call does not block the UI
                // thread.
                List<LoyaltyCard> loyaltyCardList = MApp.cnt().getLoyaltyCardUC().downloadLoyaltyCards();
                result = new ExceptionResult<>(loyaltyCardList, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override protected void onPostExecute(ExceptionResult<List<LoyaltyCard>> result) {
            super.onPostExecute(result);
            // Progress is turned off whether the download succeeded or failed.
            isShowProgressFrame = false;
            // On failure the previous card list is kept and the empty message is turned off, so
            // the error text is shown instead.
            if (result.getError() != null) {
                isShowErrorMessage = true;
                isShowIsEmptyMessage = false;
                // An exception whose text contains "AccessDenied" is shown as the need_relog
                // string resource. Any other exception shows its own message.
                if (result.getError().toString().contains("AccessDenied")) {
                    errorText = MApp.getApp().getString(R.string.need_relog);
                } else {
                    errorText = result.getError().getMessage();
                }
            } else {
                isShowErrorMessage = false;
                isShowIsEmptyMessage = true;
                loyaltyCardList = result.getData();
            }
            // Progress, error and list state can all have changed here, so all three parts are
            // refreshed.
            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
