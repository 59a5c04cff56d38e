/*
 * Keeps the post-login screen's state (progress, error text, layout visibility and a success flag)
 * in fields, and runs the profile download on an AsyncTask. The task turns on progress when it
 * starts. When it finishes, it records either the error or success and asks the activity to redraw
 * with UPDATE_ALL. The activity then calls updateMainView and updateSaveSuccessfully, which copy
 * that state into the views or fire the move-on action.
 */
package ru.briredor.client.activities.download_profile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.briredor.client.app.MApp;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class PostLoginActivityPresenterFragment extends PresenterFragmentForActivity<PostLoginActivity> {

    /**
     * These are bit masks: each specific flag uses its own bit, and -1 has all bits set, so it
     * matches every test in the activity.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_MAIN_VIEW = 1;
    public static long UPDATE_SAVE_SUCCESSFULLY = 1 << 1;

    private boolean isShowActivity = false;
    private boolean isShowProgressFrame;
    boolean downloadAndSaveSuccessfully = false;

    private boolean isShowErrorMessage;

    private String errorMessage;


    /**
     * Each call starts a new task, and the token is passed through to the use case unchanged.
     */
    public void downloadAndSaveUserInfo(String token){
        new DownloadAndSaveUserInfoAsyncTask().execute(token);
    }

    public void clearStorage() {
        // This delegates to the login use case's logout, which the back button uses before
        // returning to login.
        MApp.cnt().getLoginUC().logout();
    }

    public void updateMainView(FrameLayout mainLayout, TextView errorTextView, ProgressFrame progressFrame) {
        if(isShowProgressFrame){
            progressFrame.setVisibility(View.VISIBLE);
        }else{
            progressFrame.setVisibility(View.GONE);
        }

        // The error branch runs first and its mainLayout visibility is then overridden by the
        // isShowActivity block below.
        if(isShowErrorMessage){
            mainLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorMessage);
        }else{
            mainLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }

        // This block decides mainLayout's final state. Before any result, and after success,
        // isShowActivity is false, so the frame ends INVISIBLE. After an error it is true, so the
        // frame ends VISIBLE even though the error branch hid it.
        if (isShowActivity){
            mainLayout.setVisibility(View.VISIBLE);
        } else{
            mainLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void updateSaveSuccessfully(PostLoginActivity.DownloadAndSaveSuccessfully downloadAndSaveSuccessfully) {
        if (this.downloadAndSaveSuccessfully) {
            downloadAndSaveSuccessfully.goToNextActivityAction.doIt();
        }
        // The flag is cleared after every call, so one successful download fires the move-on
        // action at most once.
        this.downloadAndSaveSuccessfully = false;
    }

    public class DownloadAndSaveUserInfoAsyncTask extends AsyncTask<String, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(String... token) {
            ExceptionResult<Void> result;

            try {
                // Only the first parameter is used, which is the token given to execute.
                MApp.cnt().getPostLoginUC().downloadAndSaveUserInfo(token[0]);
                result = new ExceptionResult<Void>(null, null);
            } catch (UCException e) {
                // A UCException becomes the result's error. On success the result carries neither
                // a value nor an error.
                result = new ExceptionResult<Void>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;

            // The exception message is stored and shown by updateMainView, and the retry and back
            // buttons remain available.
            if(result.getError() != null){
                isShowErrorMessage = true;
                errorMessage = result.getError().getMessage();
                isShowActivity = true;
            }else{
                isShowActivity = false;
                isShowErrorMessage = false;
                // This stays set until updateSaveSuccessfully consumes it, which can happen later,
                // on resume, if no redraw was possible now.
                downloadAndSaveSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

}
