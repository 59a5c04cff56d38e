/*
 * Holds the download state for ProfileActivity and fills the activity's views from the downloaded
 * profile. downloadProfile runs an AsyncTask that raises the progress flag, loads the profile off
 * the UI thread through the app's profile use case, and on completion stores either the profile or
 * the error message before requesting a refresh. updateActivity then applies progress, error and
 * profile visibility and rebuilds the name, about text, language flags, interest chips and photo
 * list. It reads only fields, so repeated calls redraw the same state.
 */
package ru.briredor.client.activities.main.o.profile;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.profile.UserProfile;
import ru.briredor.client.tools.views.flag_text.FlagAndTextViewLayout;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.ixtalia.tools.flow_layout.FlowLayout;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class ProfileActivityPresenterFragment extends PresenterFragmentForActivity<ProfileActivity> {

    /**
     * Passed to updateViewIfPossible; ProfileActivity ignores the value.
     */
    public static long UPDATE_ALL= -1l;

    /*
     *  Data
     */
    private UserProfile userProfile;
    /*
    *   Flags
    */
    private boolean isShowErrorMessage;
    /**
     * isShowErrorMessage and isShowProgressFrame default to false too, so the first updateActivity
     * before any download shows no error and no progress.
     */
    private boolean isShowProfile = false;
    private boolean isShowProgressFrame;
    /*
    *   Text messages
    */
    private String errorText;

    public class DownloadProfileAsyncTask extends AsyncTask<Void, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Void... voids) {
            UserProfile userProfile;
            try {
                userProfile = MApp.cnt().getProfileUC().downloadProfile(); //загрузка профиля
            } catch (Exception e) {
                // Any exception from the download or the use-case lookup is returned as the error
                // instead of crashing the task.
                return new ExceptionResult<UserProfile>(null, e);
            }
            return new ExceptionResult<UserProfile>(userProfile, null);
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> userProfileExceptionResult) {
            super.onPostExecute(userProfileExceptionResult);
            isShowProgressFrame = false;
            // On error the previous userProfile is kept but hidden because isShowProfile becomes
            // false.
            if (userProfileExceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = userProfileExceptionResult.getError().getMessage();
                isShowProfile = false;
            } else {
                userProfile = userProfileExceptionResult.getData();
                isShowProfile = true;
                isShowErrorMessage = false;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Each call runs a fresh task; ProfileActivity calls it on create and again after a successful
     * edit.
     */
    public void downloadProfile() {
        DownloadProfileAsyncTask downloadProfileAsyncTask = new DownloadProfileAsyncTask();
        downloadProfileAsyncTask.execute();
    }

    /**
     * Распределяет данные профиля по элементам ui.
     */
    public void updateActivity(LinearLayout linearLayoutProfile, TextView textViewUserName, TextView textViewUserAbout,
                               FlowLayout layoutLanguage, FlowLayout flowLayoutInterests, PhotosView photosView,
                               ProgressFrame progressFrame, TextView textViewErrorMessage) {
        if(isShowProgressFrame) progressFrame.setVisibility(View.VISIBLE);
        else progressFrame.setVisibility(View.GONE);
        // The error pass can set the profile layout to VISIBLE, but the profile pass below has the
        // last word.
        if (isShowErrorMessage) {
            linearLayoutProfile.setVisibility(View.GONE);
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(errorText);
        }
        else {
            linearLayoutProfile.setVisibility(View.VISIBLE);
            textViewErrorMessage.setVisibility(View.GONE);
            textViewErrorMessage.setText(null);
        }
        // Without a profile the layout ends INVISIBLE, not GONE, even after the error pass chose
        // GONE. For example, before any result the error pass sets VISIBLE and this pass then sets
        // INVISIBLE.
        if (isShowProfile) {
            linearLayoutProfile.setVisibility(View.VISIBLE);
            setUserProfileForVariables(textViewUserName, textViewUserAbout, layoutLanguage, flowLayoutInterests);
            // Collects the photo paths in list order; an empty photo list passes an empty list to
            // the PhotosView.
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < userProfile.getPhotoDescriptionsList().size(); i++) {
                photos.add(userProfile.getPhotoDescriptionsList().get(i).getFileNamePath());
            }
            photosView.setImages(photos, false);
        } else linearLayoutProfile.setVisibility(View.INVISIBLE);
    }

    private void setUserProfileForVariables(TextView textViewUserName, TextView textViewUserAbout, FlowLayout linearLayoutCountry,
                                            FlowLayout flowLayoutInterests) {
        textViewUserName.setText(userProfile.getFirstName());
        textViewUserAbout.setText(userProfile.getAbout());
        addCountryForLinearLayout(linearLayoutCountry);
        addInterestsForLinearLayout(flowLayoutInterests);
    }

    /**
     * Clearing first stops chips from piling up, because this runs on every repaint.
     */
    private void addInterestsForLinearLayout(FlowLayout flowLayoutInterests){
        flowLayoutInterests.removeAllViews();
        for (int i = 0; i < userProfile.getInterests().size(); i++){
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Built with the application context, not the activity's.
            TextView textViewHobbies = new TextView(MApp.getApp());
            textViewHobbies.setTextColor(MApp.getApp().getResources().getColor(R.color.mbc_aqua));
            // setTextSize(float) takes scaled pixels, so the chips scale with the user's font
            // setting.
            textViewHobbies.setTextSize(11);
            textViewHobbies.setText(String.valueOf(userProfile.getInterests().get(i).getName()));
            textViewHobbies.setBackgroundDrawable(MApp.getApp().getResources().getDrawable(R.drawable.contour_text_view));
            // Turns dp into pixels using the screen density and truncates with the int cast; for
            // example, at density 2.0 this gives 40 px left and right and 20 px top and bottom.
            textViewHobbies.setPadding((int) (20 * MApp.getApp().getResources().getDisplayMetrics().density),
                    (int) (10 * MApp.getApp().getResources().getDisplayMetrics().density),
                    (int) (20 * MApp.getApp().getResources().getDisplayMetrics().density),
                    (int) (10 * MApp.getApp().getResources().getDisplayMetrics().density));
            textViewHobbies.setLayoutParams(layoutParams);
            flowLayoutInterests.addView(textViewHobbies);
        }
    }

    /**
     * Also cleared first for the same reason, then adds one flag-and-name view per language id, in
     * the order of getLangIds().
     */
    private void addCountryForLinearLayout(FlowLayout linearLayoutCountry) {
        linearLayoutCountry.removeAllViews();
        for (int i = 0; i < userProfile.getLangIds().size(); i++) {
            FlagAndTextViewLayout flagAndTextViewLayout = new FlagAndTextViewLayout(getContext());
            // Each language is looked up twice, once for its image and once for its name.
            flagAndTextViewLayout.setData(MApp.cnt().getProfileUC().getLanguageById(userProfile.getLangIds().get(i)).getImage(),
                    MApp.cnt().getProfileUC().getLanguageById(userProfile.getLangIds().get(i)).getName());
            linearLayoutCountry.addView(flagAndTextViewLayout);
        }
    }
}
