/*
 * Holds the profile download state for OFragment and applies it to whatever views the fragment
 * passes in. downloadProfile runs an AsyncTask. Its onPreExecute raises the progress flag;
 * doInBackground fetches the profile through the app's profile use case and wraps either the
 * profile or the thrown exception in an ExceptionResult. onPostExecute then sets the flags, stores
 * the profile or the error text, and asks for a view refresh. updateProfile only reads these
 * fields, so it can be called any number of times, for example on resume, to redraw the last known
 * state.
 */
package ru.briredor.client.activities.main.o;

import android.os.AsyncTask;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.Random;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.profile.UserProfile;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class OFragmentPresenterFragment extends PresenterFragmentForAnotherFragment {

    /**
     * Passed to updateViewIfPossible; OFragment.updateView ignores the value and redraws
     * everything.
     */
    public static long UPDATE_ALL = -1l;

    private UserProfile userProfile;

    /**
     * All three flags start false, so before the first task runs updateProfile hides the profile,
     * the error text and the progress frame.
     */
    private boolean isShowErrorMessage = false;
    private boolean isShowProfile = false;
    private boolean isShowProgressFrame = false;

    private String errorText;

    public class DownloadProfileAsyncTask extends AsyncTask<Void, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the background work starts, so the progress frame
            // shows first.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Void... voids) {
            UserProfile userProfile;
            try {
                // Any exception from the download becomes an error result rather than escaping the
                // background thread.
                userProfile = MApp.cnt().getProfileUC().downloadProfile();
            } catch (Exception e) {
                return new ExceptionResult<UserProfile>(null, e);
            }
            return new ExceptionResult<UserProfile>(userProfile, null);
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> userProfileExceptionResult) {
            super.onPostExecute(userProfileExceptionResult);
            isShowProgressFrame = false;
            // On error the earlier userProfile is kept, but it stays hidden because isShowProfile
            // becomes false.
            if (userProfileExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = userProfileExceptionResult.getError().getMessage();
                isShowProfile = false;
            } else {
                isShowProfile = true;
                isShowErrorMessage = false;
                userProfile = userProfileExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public void downloadProfile() {
        DownloadProfileAsyncTask downloadProfileAsyncTask = new DownloadProfileAsyncTask();
        downloadProfileAsyncTask.execute();
    }

    public void updateProfile(LinearLayout mainLinearLayout, ImageView avatar, TextView name, TextView age, TextView textViewError, ProgressFrame progressFrame) {
        // Visibility is settled in three passes and the later ones override the earlier ones. For
        // example, with isShowErrorMessage true the main layout ends up GONE and the error text
        // ends up VISIBLE.
        if (isShowProfile) {
            mainLinearLayout.setVisibility(View.VISIBLE);
            // A new random signature on every call changes Glide's cache key, so the avatar is
            // fetched again on each repaint.
            Random rand = new Random();
            // A random signature changes Glide's cache key on every call, so the avatar is fetched
            // again instead of served from cache. An empty photo list loads null, which shows the
            // error drawable.
            Glide.with(MApp.getApp())
                    .load(userProfile.getPhotoDescriptionsList().isEmpty() ? null : userProfile.getPhotoDescriptionsList().get(0).getFileNamePath())
                    .signature(new StringSignature(String.valueOf(rand.nextInt())))
                    .centerCrop()
                    .placeholder(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.loading_drawable, null))
                    .error(VectorDrawableCompat.create(MApp.getApp().getResources(), R.drawable.error_drawable, null))
                    .into(avatar);
            // The trailing ", " makes the age read straight after the name.
            name.setText(userProfile.getFirstName() + ", ");
            age.setText(userProfile.getAge());
        } else {
            mainLinearLayout.setVisibility(View.GONE);
        }
        if (isShowErrorMessage) {
            mainLinearLayout.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(errorText);
        } else {
            // This repeats the first pass, so without an error the main layout follows
            // isShowProfile alone.
            mainLinearLayout.setVisibility(isShowProfile ? View.VISIBLE : View.GONE);
            textViewError.setVisibility(View.GONE);
            textViewError.setText(null);
        }
        if (isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

}
