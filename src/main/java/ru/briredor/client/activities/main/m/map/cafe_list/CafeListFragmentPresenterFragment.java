/*
 * Keeps the cafe list state for CafeListFragment and loads it in the background. That state is the
 * current cafe content, whether the progress frame and error message show, and the error text.
 * Three AsyncTasks fetch the nearby list, the next page from an offset, and a text search through
 * the cafe use case. Each task stores its result or error in these fields and then asks for a full
 * redraw with updateViewIfPossible. The fragment answers with updateView, which passes its own
 * views to the update methods here; the views are never stored. Whichever task finishes last
 * decides what is shown.
 */
package ru.briredor.client.activities.main.m.map.cafe_list;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view.CafeListViewLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.usecases.cafe.CafeListUC;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class CafeListFragmentPresenterFragment extends PresenterFragmentForAnotherFragment {

    /**
     * These are the bit flags for updateView: 1, 2 and 4 pick the list, progress and error parts.
     * -1 has every bit set and so selects all three.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_CAFE_LIST = 1;
    public static long UPDATE_PROGRESS = 2;
    public static long UPDATE_ERROR = 4;
    /**
     * Holds the last successfully loaded content. It is null until the first load succeeds and is
     * left unchanged when a load fails.
     */
    private CafeListUC.ContentCafeListViewListener contentCafeListViewListener;
    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    private String errorText;

    public void downloadCafesList(double latitude, double longitude) {
        new DownloadCafesListAsyncTask ().execute (latitude, longitude);
    }

    /**
     * Pages only when the current content says more is needed, and hands that content to the use
     * case, which returns the content to show next. letters is the search text, or null while the
     * nearby list is shown.
     */
    public void downloadCafesListFromOffset(double lat, double lng, int offset, String letters) {
        if (contentCafeListViewListener.isNeedUpdate()) {
            new DownloadCafesListFromOffsetAsyncTask ().execute (lat, lng, offset, letters, contentCafeListViewListener);
        }
    }

    public void downloadCafeSearchByText(String letters, double lat, double lng) {
        new DownloadCafesByTextAsyncTask ().execute (letters, lat, lng);
    }

    public void updateCafeList(CafeListViewLayout cafeListViewLayout, EditText editText) {
        // Before the first successful load there is nothing to show, so the list and hint stay as
        // they are.
        if (contentCafeListViewListener != null) {
            // The hint shows the loaded count; for example, 12 cafes give the search_cafe string
            // followed by " 12".
            String hint = getContext ().getResources ().getString (R.string.search_cafe) + " " + contentCafeListViewListener.getCafePreviewList ().size ();
            editText.setHint (hint);

            if (!contentCafeListViewListener.getCafePreviewList ().isEmpty ()) {
                cafeListViewLayout.setVisibility (View.VISIBLE);
                cafeListViewLayout.setCafeList (contentCafeListViewListener.getCafePreviewList ());
            } else {
                // An empty result hides the list, while the hint still reads 0.
                cafeListViewLayout.setVisibility (View.GONE);
            }
        }
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) {
            progressFrame.setVisibility (View.VISIBLE);
        } else {
            progressFrame.setVisibility (View.GONE);
        }
    }

    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView){
        if (isShowErrorMessage) {
            // The error replaces the whole main layout, search box included, until a later load
            // succeeds.
            mainLinearLayout.setVisibility (View.GONE);
            errorTextView.setVisibility (View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility (View.VISIBLE);
            errorTextView.setVisibility (View.GONE);
            errorTextView.setText(null);
        }
    }

    /**
     * Loads the nearby list. params must be latitude then longitude, the order in which
     * downloadCafesList passes them.
     */
    public class DownloadCafesListAsyncTask extends AsyncTask<Object, Void, ExceptionResult<CafeListUC.ContentCafeListViewListener>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute ();
            // onPreExecute and onPostExecute run on the UI thread, so these fields change only
            // there; doInBackground touches only its local result.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<CafeListUC.ContentCafeListViewListener> doInBackground(Object... params) {
            ExceptionResult<CafeListUC.ContentCafeListViewListener> result;
            try {
                CafeListUC.ContentCafeListViewListener contentCafeListViewListener = MApp.cnt ().getCafeListUC ().downloadCafesList((double)params[0], (double) params[1]);
                result = new ExceptionResult<>(contentCafeListViewListener, null);
            } catch (UCException e) {
                // Only UCException becomes an error result, and its message becomes the error
                // text.
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CafeListUC.ContentCafeListViewListener> result) {
            super.onPostExecute (result);
            isShowProgressFrame = false;
            // On failure the previous content stays stored, but updateError hides it behind the
            // message.
            if (result.getError () != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                contentCafeListViewListener = result.getData ();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Loads the next page. params are latitude, longitude, offset, search text or null, and the
     * current content, in that order.
     */
    public class DownloadCafesListFromOffsetAsyncTask extends AsyncTask<Object, Void, ExceptionResult<CafeListUC.ContentCafeListViewListener>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute ();
        }

        @Override
        protected ExceptionResult<CafeListUC.ContentCafeListViewListener> doInBackground(Object... params) {
            ExceptionResult<CafeListUC.ContentCafeListViewListener> result;
            try {
                CafeListUC.ContentCafeListViewListener contentCafeListViewListener =
                        MApp.cnt ().getCafeListUC ().downloadCafesListFromOffset
                                ((double)params[0], (double) params[1], (int)params[2], (String) params[3], (CafeListUC.ContentCafeListViewListener) params[4]);
                result = new ExceptionResult<>(contentCafeListViewListener, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CafeListUC.ContentCafeListViewListener> result) {
            super.onPostExecute (result);
            isShowProgressFrame = false;
            if (result.getError () != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                // The returned content replaces the stored one, and the next updateCafeList sets
                // the whole list and the hint count from it.
                contentCafeListViewListener = result.getData ();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Runs a text search. params are the search text, latitude and longitude, in that order,
     * unlike the other two tasks.
     */
    public class DownloadCafesByTextAsyncTask extends AsyncTask<Object, Void, ExceptionResult<CafeListUC.ContentCafeListViewListener>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute ();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<CafeListUC.ContentCafeListViewListener> doInBackground(Object... params) {
            ExceptionResult<CafeListUC.ContentCafeListViewListener> result;
            try {
                CafeListUC.ContentCafeListViewListener contentCafeListViewListener =
                        MApp.cnt ().getCafeListUC ().downloadCafesByLetters
                                ((String)params[0], (double) params[1], (double)params[2]);
                result = new ExceptionResult<>(contentCafeListViewListener, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CafeListUC.ContentCafeListViewListener> result) {
            super.onPostExecute (result);
            isShowProgressFrame = false;
            if (result.getError () != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                // A search result replaces the nearby list. The fragment's isUpdateCafeList flag
                // is what later brings the nearby list back.
                contentCafeListViewListener = result.getData ();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
