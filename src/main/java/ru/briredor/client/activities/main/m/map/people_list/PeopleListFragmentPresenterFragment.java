/*
 * Keeps the people-list state that lives apart from the screen's views: the loaded page holder,
 * current scroll position, progress and error flags, and error text. It pushes this state into
 * views handed over by PeopleListFragment. Two AsyncTasks call the people-list use case off the
 * main thread, one for the first load and one for a follow-up load with an offset. Each stores
 * either the result or the error message, then requests a full redraw through
 * updateViewIfPossible. The update* methods only read this state and set views, so the fragment
 * may call any subset in any order chosen by the UPDATE_* bits.
 */
package ru.briredor.client.activities.main.m.map.people_list;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.PreviewUserProfile;
import ru.briredor.client.tools.views.flag_text.FlagImageView;
import ru.briredor.client.tools.views.photos_view.preview_user_profile_view.PreviewUserProfilesView;
import ru.briredor.client.usecases.exception.UCException;
import ru.briredor.client.usecases.people_list.PeopleListUC;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class PeopleListFragmentPresenterFragment extends PresenterFragmentForAnotherFragment {

    /**
     * UPDATE_ALL = -1 has all 64 bits set and so matches every flag; the others are single
     * distinct bits (1, 2, 4, 8) that can be OR-ed together.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_RECYCLER = 1L;
    public static long UPDATE_INFO = 2L;
    public static long UPDATE_PROGRESS = 4L;
    public static long UPDATE_ERROR = 8L;


    /**
     * Null until the first successful load, which is why the render methods check it. Each
     * successful task replaces it wholesale.
     */
    private PeopleListUC.ContentPreviewPageListener contentPreviewPageListener;

    /**
     * Index into the profile list of the card currently shown; it starts at 0.
     */
    private int recyclerPosition;

    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;

    /**
     * Message of the last UCException, displayed only while isShowErrorMessage is true.
     */
    private String errorText;

    public class DownloadPeopleProfileAsyncTask extends AsyncTask<Void, Void, ExceptionResult<PeopleListUC.ContentPreviewPageListener>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so the progress frame appears
            // immediately.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<PeopleListUC.ContentPreviewPageListener> doInBackground(Void... voids) {
            try {
                // Runs on a worker thread. UCException is wrapped into the ExceptionResult so that
                // onPostExecute, back on the main thread, decides what to show; other exception
                // types are not caught here.
                PeopleListUC.ContentPreviewPageListener contentPreviewPageListener = MApp.cnt().getPeopleListUC().downloadPeople();
                return new ExceptionResult<>(contentPreviewPageListener, null);
            } catch (UCException ucException) {
                return new ExceptionResult<>(null, ucException);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<PeopleListUC.ContentPreviewPageListener> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            // On failure the previously loaded holder is kept untouched; on success the error flag
            // is cleared.
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                contentPreviewPageListener = result.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public class UploadUserProfilesAsyncTask extends AsyncTask<Object, Void, ExceptionResult<PeopleListUC.ContentPreviewPageListener>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ExceptionResult<PeopleListUC.ContentPreviewPageListener> doInBackground(Object... objects) {
            try {
                // Arguments are positional: objects[0] is the autoboxed Integer offset and
                // objects[1] is the current profile list, matching the order passed in
                // uploadUserProfiles.
                PeopleListUC.ContentPreviewPageListener contentPreviewPageListener = MApp.cnt().getPeopleListUC()
                        .uploadProfilesWithOffset((int)objects[0], (List<PreviewUserProfile>) objects[1]);
                return new ExceptionResult<>(contentPreviewPageListener, null);
            } catch (UCException ucException) {
                return new ExceptionResult<>(null, ucException);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<PeopleListUC.ContentPreviewPageListener> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;

            // A failed follow-up load also switches the whole screen to the error text, because
            // updateError hides the main layout.
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                contentPreviewPageListener = result.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public void downloadUsers() {
        DownloadPeopleProfileAsyncTask downloadPeopleProfileAsyncTask = new DownloadPeopleProfileAsyncTask();
        downloadPeopleProfileAsyncTask.execute();
    }

    public void uploadUserProfiles(int positionElement) {
        // Expects a successful download first, since contentPreviewPageListener is read here. A
        // task starts only when the holder reports isNeedUpdate(), and it passes the position
        // together with the current list.
        if (contentPreviewPageListener.isNeedUpdate()) {
            UploadUserProfilesAsyncTask uploadUserProfilesAsyncTask = new UploadUserProfilesAsyncTask();
            uploadUserProfilesAsyncTask.execute(positionElement, contentPreviewPageListener.getPreviewUserProfileList());
        }
    }

    public void setRecyclerPosition(int position) {
        // Only the info strip is redrawn, since the list itself has not changed.
        recyclerPosition = position;
        updateViewIfPossible(UPDATE_INFO);
    }

    public void updateRecycler(PreviewUserProfilesView previewUserProfilesView, TextView textViewListIsEmpty) {
        // Before the first successful load, nothing is touched and the views keep their layout
        // defaults.
        if (contentPreviewPageListener != null) {
            if (!contentPreviewPageListener.getPreviewUserProfileList().isEmpty()) {
                previewUserProfilesView.setVisibility(View.VISIBLE);
                textViewListIsEmpty.setVisibility(View.GONE);
                previewUserProfilesView.setData(contentPreviewPageListener.getPreviewUserProfileList());
            } else {
                previewUserProfilesView.setVisibility(View.GONE);
                textViewListIsEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateInfo(TextView name, TextView age, TextView distance, LinearLayout flagContainer) {
        if (contentPreviewPageListener != null) {
            // Valid range is 0 <= recyclerPosition < size. With 3 profiles and position 3, the
            // else branch only hides distance, and name, age and flags keep their previous
            // content.
            if (contentPreviewPageListener.getPreviewUserProfileList().size() > recyclerPosition && recyclerPosition >= 0) {
                distance.setVisibility(View.VISIBLE);
                name.setText(contentPreviewPageListener.getPreviewUserProfileList().get(recyclerPosition).getName() + ", ");
                age.setText(String.valueOf(contentPreviewPageListener.getPreviewUserProfileList().get(recyclerPosition).getAge()));
                distance.setText(contentPreviewPageListener.getPreviewUserProfileList().get(recyclerPosition).getDistance());
                // Clears the previous card's flags so they do not accumulate.
                flagContainer.removeAllViews();
                for (int i = 0; i < contentPreviewPageListener.getPreviewUserProfileList().get(recyclerPosition).getLanguages().size(); i++) {
                    ImageView imageFlag = new FlagImageView(getContext());

                    // Sizes are given in dp and converted to pixels. At density 2.0 each flag
                    // becomes 40x26 px with an 8 px right margin, and the (int) casts truncate
                    // fractional results.
                    float density = getContext().getResources().getDisplayMetrics().density;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (20f * density), (int) (13f * density));
                    params.gravity = Gravity.CENTER;
                    params.setMargins(0, 0, (int) (4f * density), 0);
                    imageFlag.setLayoutParams(params);

                    // Glide loads each language image asynchronously and center-crops it into the
                    // flag view added next.
                    Glide.with(getContext())
                            .load(contentPreviewPageListener.getPreviewUserProfileList().get(recyclerPosition).getLanguages().get(i).getImage())
                            .centerCrop()
                            .into(imageFlag);
                    flagContainer.addView(imageFlag);
                }
            } else {
                distance.setVisibility(View.GONE);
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

    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        // The error text replaces the main layout entirely, and on success the text is cleared as
        // well as hidden.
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

}
