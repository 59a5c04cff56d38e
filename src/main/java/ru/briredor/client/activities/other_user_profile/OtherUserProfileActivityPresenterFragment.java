/*
 * Keeps the profile screen's state and draws it into views the activity passes in on each update.
 * Two AsyncTasks load the profile or send a complaint in the background; each shows the progress
 * frame before running, sets result flags afterwards and asks for a full redraw. The drawing
 * methods only read these fields, so the activity can call them any number of times, for example
 * on each resume. Complaint reasons come straight from the use case and are not stored here.
 */
package ru.briredor.client.activities.other_user_profile;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Complaint;
import ru.briredor.client.entities.OtherUserProfile;
import ru.briredor.client.tools.views.alert.ComplaintAlertView;
import ru.briredor.client.tools.views.flag_text.FlagAndTextViewLayout;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.flow_layout.FlowLayout;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class OtherUserProfileActivityPresenterFragment extends PresenterFragmentForActivity<OtherUserProfileActivity> {

    /**
     * Bit masks tested by the activity's updateView; -1 has every bit set, so it covers the three
     * single-bit flags and any bits added later.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_SCREEN = 1 << 0;
    public static long UPDATE_ALERT = 1 << 1;
    public static long UPDATE_COMPLAIN_SUCCESSFULLY = 1 << 2;

    private OtherUserProfile otherUserProfile;
    private boolean isShowProgressFrame;
    private boolean isShowProfile = false;
    private String errorText;
    private boolean isShowErrorMessage;
    private boolean isShowAlertView = false;
    private boolean isComplainSuccessfully = false;

    /**
     * Changes visibility state and requests a redraw of only the complaint alert.
     */
    public void isShowAlertView(boolean isShowAlertView){
        this.isShowAlertView = isShowAlertView;
        updateViewIfPossible(UPDATE_ALERT);
    }

    public void downloadProfile(long id){
        // Each call starts a new task; two calls in a row both run and the one that finishes last
        // decides what is shown.
        new DownloadProfileAsyncTask().execute(id);
    }

    public List<Complaint> getComplaintsList(){
        return MApp.cnt().getOtherUserProfileUC().getComplaints();
    }

    public void sendComplaint(long complainId, long otherUserId){
        // Both ids are boxed into the Object varargs; doInBackground reads complainId at index 0
        // and otherUserId at index 1.
        new SendComplaintAsyncTask().execute(complainId, otherUserId);
    }

    /**
     * Order matters: the error block sets the profile to VISIBLE or GONE, then the isShowProfile
     * block overrides it. After an error isShowProfile is false, so the profile ends INVISIBLE
     * rather than GONE; before any result both flags are false, leaving the profile invisible and
     * the error hidden.
     */
    public void updateActivity(LinearLayout linearLayoutProfile, TextView textViewUserName, TextView textViewUserAbout, TextView textViewArrowDistance, FlowLayout linearLayoutCountry, FlowLayout flowLayoutInterests, PhotosView photosView, ProgressFrame progressFrame, TextView textViewErrorMessage){
        if(isShowProgressFrame){
            progressFrame.setVisibility(View.VISIBLE);
        }else{
            progressFrame.setVisibility(View.GONE);
        }
        if(isShowErrorMessage){
            linearLayoutProfile.setVisibility(View.GONE);
            textViewErrorMessage.setVisibility(View.VISIBLE);
            textViewErrorMessage.setText(errorText);
        }else {
            linearLayoutProfile.setVisibility(View.VISIBLE);
            textViewErrorMessage.setVisibility(View.GONE);
            textViewErrorMessage.setText(null);
        }
        if(isShowProfile){
            linearLayoutProfile.setVisibility(View.VISIBLE);
            setUserProfileForVariables(textViewUserName, textViewUserAbout, textViewArrowDistance, linearLayoutCountry, flowLayoutInterests);
            // Passes false as the second argument to setImages each time the screen is redrawn.
            photosView.setImages(otherUserProfile.getPhotos(), false);
        }else{
            linearLayoutProfile.setVisibility(View.INVISIBLE);
        }
    }

    public void updateAlert(ComplaintAlertView complaintAlertView){
        if(isShowAlertView){
            complaintAlertView.setVisibility(View.VISIBLE);
        }else{
            complaintAlertView.setVisibility(View.GONE);
        }
    }

    public void updateComplainSuccessfully(OtherUserProfileActivity.ComplainSuccessfully complainSuccessfully){
        if(isComplainSuccessfully){
            // The flag is cleared right after, so the finish action runs at most once per
            // successful complaint even when later redraws include this flag.
            complainSuccessfully.finishActivityAction.doIt();
        }
        isComplainSuccessfully = false;
    }

    private void setUserProfileForVariables(TextView textViewUserName, TextView textViewUserAbout, TextView textViewArrowDistance, FlowLayout layoutLanguage, FlowLayout flowLayoutInterests){
        textViewUserName.setText(otherUserProfile.getFirstName() + ", " + otherUserProfile.getAge());
        textViewArrowDistance.setText(otherUserProfile.getDistanceToUser());
        // An empty about text hides the view; any other text shows it, so a value left from an
        // earlier draw does not linger.
        if(otherUserProfile.getAbout().isEmpty()) {
            textViewUserAbout.setVisibility(View.GONE);
        }else{
            textViewUserAbout.setVisibility(View.VISIBLE);
            textViewUserAbout.setText(otherUserProfile.getAbout());
        }
        addCountryForLinearLayout(layoutLanguage);
        addInterestsForLinearLayout(flowLayoutInterests);
    }

    private void addInterestsForLinearLayout(FlowLayout flowLayoutInterests) {
        // Cleared first so repeated redraws do not stack duplicate chips.
        flowLayoutInterests.removeAllViews();
        for (int i = 0; i < otherUserProfile.getInterests().size(); i++) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textViewHobbies = new TextView(MApp.getApp());
            textViewHobbies.setTextColor(MApp.getApp().getResources().getColor(R.color.mbc_aqua));
            textViewHobbies.setTextSize(11f);
            textViewHobbies.setText(String.valueOf(otherUserProfile.getInterests().get(i).getName()));
            textViewHobbies.setBackgroundDrawable(MApp.getApp().getResources().getDrawable(R.drawable.contour_text_view));
            // Padding is 20dp horizontally and 10dp vertically, converted to pixels; at density 2
            // that is 40px and 20px.
            textViewHobbies.setPadding((int) (20 * MApp.getApp().getResources().getDisplayMetrics().density), (int) (10 * MApp.getApp().getResources().getDisplayMetrics().density), (int) (20 * MApp.getApp().getResources().getDisplayMetrics().density), (int) (10 * MApp.getApp().getResources().getDisplayMetrics().density));
            textViewHobbies.setLayoutParams(layoutParams);
            flowLayoutInterests.addView(textViewHobbies);
        }
    }

    private void addCountryForLinearLayout(FlowLayout layoutLanguage) {
        // Cleared first for the same reason as the interests; each language id is looked up in the
        // profile use case for its flag image and its name.
        layoutLanguage.removeAllViews();
        for (int i = 0; i < otherUserProfile.getLanguages().size(); i++) {
            FlagAndTextViewLayout flagAndTextViewLayout = new FlagAndTextViewLayout(getContext());
            flagAndTextViewLayout.setData(MApp.cnt().getProfileUC().getLanguageById(otherUserProfile.getLanguages().get(i).getId()).getImage(), MApp.cnt().getProfileUC().getLanguageById(otherUserProfile.getLanguages().get(i).getId()).getName());
            layoutLanguage.addView(flagAndTextViewLayout);
        }
    }

    public class SendComplaintAsyncTask extends AsyncTask<Object, Void, ExceptionResult<Void>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress frame over the screen while the complaint is sent.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Object... id) {
            try {
                Void data = MApp.cnt().getOtherUserProfileUC().sendComplaint((Long)id[0], (Long)id[1]);
                return new ExceptionResult<Void>(data, null);
            } catch (UCException e) {
                // Use-case errors are returned instead of thrown, so onPostExecute on the main
                // thread decides what to show.
                return new ExceptionResult<Void>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            // The alert is hidden whatever the outcome. On failure the profile is hidden and the
            // error text shown; on success the profile is shown and isComplainSuccessfully makes
            // the next UPDATE_ALL redraw run the finish action.
            isShowAlertView = false;

            if(result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
                isShowProfile = false;
            }else{
                isShowProfile = true;
                isShowErrorMessage = false;
                isComplainSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public class DownloadProfileAsyncTask extends AsyncTask<Long, Void, ExceptionResult<OtherUserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<OtherUserProfile> doInBackground(Long... id) {
            try {
                // The network or storage call runs off the main thread; only onPostExecute touches
                // presenter fields.
                OtherUserProfile data = MApp.cnt().getOtherUserProfileUC().getOtherUser(id[0]);
                return new ExceptionResult<OtherUserProfile>(data, null);
            } catch (UCException e) {
                return new ExceptionResult<OtherUserProfile>(null, e);
            }
        }

        @Override
        protected void onPostExecute(ExceptionResult<OtherUserProfile> result) {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            if(result.getError() != null){
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
                isShowProfile = false;
            }else{
                // The profile is stored only on success; a failure keeps the previous object but
                // hides it through isShowProfile.
                otherUserProfile = result.getData();
                isShowProfile = true;
                isShowErrorMessage = false;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
