/*
 * Shows another user's profile and passes every user action to a presenter fragment that holds all
 * display state. onCreate inflates the layout, starts the geolocation service, attaches the
 * presenter, looks up the views, reads the user id from the intent and, on a fresh start, asks the
 * presenter to download the profile. The presenter calls back into updateView with bit flags, and
 * the activity hands the matching views to the presenter to draw. The three-dots icon opens a
 * complaint list; the chat button opens a chat and reloads the profile on return; a confirmed
 * complaint that succeeds closes the screen with COMPLAIN_USER_RESULT.
 */
package ru.briredor.client.activities.other_user_profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.c.chat.chat_message.ChatActivity;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.alert.ComplaintAlertView;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.tools.flow_layout.FlowLayout;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class OtherUserProfileActivity extends PresentableFragmentActivity {

    /**
     * Result code set on the caller when a complaint succeeded; callers started through
     * startActivityForResult can check for it in their own onActivityResult.
     */
    public static final int COMPLAIN_USER_RESULT = 1005;

    /**
     * Request code for the chat screen; onActivityResult matches it to know when to reload the
     * profile.
     */
    private final int CHAT_ACTIVITY_REQUEST_CODE = 1001;
    private OtherUserProfileActivityPresenterFragment otherUserProfileActivityPresenterFragment;
    private TextView textViewUserName;
    private TextView textViewUserAbout;
    private TextView textViewArrowDistance;
    private ImageView threePoints;
    private ImageView cButton;
    private FlowLayout layoutLanguage;
    private FlowLayout flowLayoutInterests;
    private LinearLayout linearLayoutProfile;
    private TextView textViewErrorMessage;
    private RelativeLayout relativeContainer;
    private PhotosView photosView;
    private ProgressFrame progressFrame;
    /**
     * Profile owner's id, filled by getId at the end of initializationComponents; it is used for
     * the download, the chat button and the complaint.
     */
    private long id;
    private ComplainSuccessfully complainSuccessfully;
    private ComplaintAlertView complaintAlertView;

    /**
     * Puts the user id under the "id" extra that getId reads back; that key must stay the same in
     * both places.
     */
    public static void startActivityForResult(Activity src, int requestCode, long id){
        Intent i = new Intent(src, OtherUserProfileActivity.class);
        i.putExtra("id", id);
        src.startActivityForResult(i, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the chat screen reloads the profile, whatever the result code, so
        // changes made during the chat show up.
        if(requestCode == CHAT_ACTIVITY_REQUEST_CODE){
            otherUserProfileActivityPresenterFragment.downloadProfile(id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_profile_activity);
        GeolocationService.startService(this);
        // The presenter must exist before initializationComponents, which reads its complaint list
        // and wires listeners to it.
        otherUserProfileActivityPresenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, OtherUserProfileActivityPresenterFragment.class);
        initializationComponents();
        if (savedInstanceState == null) {
            // Runs only on a fresh start; on re-creation no new download starts and onResume
            // redraws from whatever state the presenter holds. It also depends on
            // initializationComponents having already set id.
            otherUserProfileActivityPresenterFragment.downloadProfile(id);
        }
    }

    @Override
    public void updateView(long updateFlag) {
        // Each flag is one bit, so one call can redraw several parts; UPDATE_ALL is -1, with every
        // bit set, so all three checks pass.
        if ((OtherUserProfileActivityPresenterFragment.UPDATE_SCREEN & updateFlag) != 0) {
            otherUserProfileActivityPresenterFragment.updateActivity(linearLayoutProfile, textViewUserName, textViewUserAbout, textViewArrowDistance, layoutLanguage, flowLayoutInterests, photosView, progressFrame, textViewErrorMessage);
        }
        if ((OtherUserProfileActivityPresenterFragment.UPDATE_ALERT & updateFlag) != 0) {
            otherUserProfileActivityPresenterFragment.updateAlert(complaintAlertView);
        }
        if ((OtherUserProfileActivityPresenterFragment.UPDATE_COMPLAIN_SUCCESSFULLY & updateFlag) != 0) {
            otherUserProfileActivityPresenterFragment.updateComplainSuccessfully(complainSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full redraw on every resume so views match presenter state after the activity was in the
        // background or re-created.
        updateView(OtherUserProfileActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private long getId(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras there is no id, so the screen fails at once; if extras exist but lack
        // "id", Bundle.getLong returns 0.
        if(bundle == null)
            throw new RuntimeException("id not found");
        return bundle.getLong("id");
    }

    private void initializationComponents() {
        textViewUserName = (General1TextView) findViewById(R.id.fragment_other_user_profile_text_view_user_name);
        textViewUserAbout = (General1TextView) findViewById(R.id.fragment_other_user_profile_text_view_user_about);
        textViewArrowDistance = (General2TextView) findViewById(R.id.fragment_other_user_profile_text_view_arrow_distance);
        ResourceHelper.setVectorCompoundDrawble(textViewArrowDistance, R.drawable.arrow_distance, null, null, null);
        threePoints = (ImageView) findViewById(R.id.fragment_other_user_profile_image_view_three_points);
        ResourceHelper.setVectorSource(threePoints, R.drawable.three_blue_point);
        threePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips presenter state; the presenter then asks for an UPDATE_ALERT redraw,
                // which shows the complaint view.
                otherUserProfileActivityPresenterFragment.isShowAlertView(true);
            }
        });
        cButton = (ImageView) findViewById(R.id.c_button);
        ResourceHelper.setVectorSource(cButton, R.drawable.c_button);
        cButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so onActivityResult can reload the profile when the chat
                // closes.
                ChatActivity.startActivityForResult(OtherUserProfileActivity.this,CHAT_ACTIVITY_REQUEST_CODE,id);
            }
        });
        layoutLanguage = (FlowLayout) findViewById(R.id.layout_language);
        flowLayoutInterests = (FlowLayout) findViewById(R.id.fragment_other_user_profile_linear_layout_interests);
        linearLayoutProfile = (LinearLayout) findViewById(R.id.linear_layout_profile);

        // Square photo area as wide as the screen
        photosView = (PhotosView) findViewById(R.id.layout_view_pager);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Height equals screen width in pixels, e.g. 1080 wide gives a 1080x1080 photo area.
        photosView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth));
        relativeContainer = (RelativeLayout) findViewById(R.id.relative_container);
        // Container is the photo height plus 30dp, e.g. width 1080px at density 3 gives 1080 + 90
        // = 1170px.
        relativeContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenWidth + 30 * getResources().getDisplayMetrics().density)));
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
        textViewErrorMessage = (TextView) findViewById(R.id.other_user_profile_activity_error_text_view);
        complaintAlertView = (ComplaintAlertView) findViewById(R.id.complaint_alert_view);
        complaintAlertView.setData(otherUserProfileActivityPresenterFragment.getComplaintsList());
        complaintAlertView.setAlertViewClickListener(new ComplaintAlertView.AlertViewClickListener() {
            @Override
            public void onComplain(long complainId) {
                // The list closes first; the complaint is sent only after the yes/no dialog
                // confirms it, and choosing no does nothing.
                otherUserProfileActivityPresenterFragment.isShowAlertView(false);
                AlertHelper.yesNoAlert(OtherUserProfileActivity.this, R.string.you_complaint_for_this_user, new AlertHelper.YesNoCallback() {
                    @Override
                    public void yesClicked() {
                        // Sends the chosen reason id and this profile's user id, in that order,
                        // which is the order the presenter's task reads them.
                        otherUserProfileActivityPresenterFragment.sendComplaint(complainId, id);
                    }

                    @Override
                    public void noClicked() {}
                });
            }

            @Override
            public void cancelClick() {
                otherUserProfileActivityPresenterFragment.isShowAlertView(false);
            }
        });
        // Holder for the finish action, handed to the presenter so it can close the screen only
        // when a complaint has succeeded.
        complainSuccessfully = new OtherUserProfileActivity.ComplainSuccessfully();
        complainSuccessfully.finishActivityAction = finishActivityAction;
        id = getId();
    }

    /**
     * Carries an action from the activity to the presenter without giving the presenter the
     * activity itself.
     */
    static class ComplainSuccessfully {
        Action finishActivityAction;
    }
    private Action finishActivityAction = new Action() {
        @Override
        public void doIt() {
            // Sets COMPLAIN_USER_RESULT with an empty intent and closes this screen, returning
            // control to the caller.
            Intent data = new Intent();
            setResult(COMPLAIN_USER_RESULT, data);
            finish();
        }
    };
}
