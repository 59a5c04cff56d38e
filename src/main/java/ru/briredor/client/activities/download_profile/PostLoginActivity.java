/*
 * Shown after login: it downloads and saves the user's profile with the Firebase instance token,
 * then moves on to the geolocation screen. onCreate attaches the presenter fragment, wires the
 * views and starts the download. The presenter later calls updateView with bit flags, and each
 * flag sends either the view group or the success holder to the matching presenter method. Retry
 * repeats the download with the same token. Back clears stored login data and returns to the login
 * screen.
 */
package ru.briredor.client.activities.download_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import ru.briredor.client.R;
import ru.briredor.client.activities.geolocation.EnableGeolocationActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class PostLoginActivity extends PresentableFragmentActivity {

    private PostLoginActivityPresenterFragment postLoginActivityPresenterFragment;

    private FrameLayout mainLayout;
    private TextView errorTextView;
    private ProgressFrame progressFrame;
    private Button updateButton;
    private Button backButton;
    private DownloadAndSaveSuccessfully downloadAndSaveSuccessfully;

    /**
     * This is set after the first transition, so repeated success updates (for example from
     * onResume and from the finished download) start the next screen and finish this one only
     * once.
     */
    boolean goneOnce = false;
    private Action goToNextActivityAction = new Action() {
        @Override
        public void doIt() {
            if (!goneOnce) {
                EnableGeolocationActivity.startActivity(PostLoginActivity.this);
                PostLoginActivity.this.finish();
                goneOnce = true;
            }
        }
    };

    private String token;

    /**
     * This uses a plain intent with no task flags, so the activity opens on top of the caller's
     * task.
     */
    public static void startActivity(Context context){
        Intent i = new Intent(context, PostLoginActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_profile_activity);
        initializeComponents();
        // The token is read once here and reused unchanged by the retry button.
        token = FirebaseInstanceId.getInstance().getToken();
        // This must come after initializeComponents, because the presenter field is assigned
        // there.
        postLoginActivityPresenterFragment.downloadAndSaveUserInfo(token);
    }

    @Override
    public void updateView(long updateFlag) {
        // Masks are tested with AND. UPDATE_ALL is -1, which has every bit set, so both branches
        // run. UPDATE_MAIN_VIEW (1) alone refreshes only the frame, the error text and the
        // progress.
        if ((PostLoginActivityPresenterFragment.UPDATE_MAIN_VIEW & updateFlag) != 0) postLoginActivityPresenterFragment.updateMainView(mainLayout, errorTextView, progressFrame);
        if ((PostLoginActivityPresenterFragment.UPDATE_SAVE_SUCCESSFULLY & updateFlag) != 0) postLoginActivityPresenterFragment.updateSaveSuccessfully(downloadAndSaveSuccessfully);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies all presenter state on resume, so results recorded while the activity was in
        // the background appear, and a pending success moves on.
        updateView(PostLoginActivityPresenterFragment.UPDATE_ALL);
    }

    private void initializeComponents(){
        // The presenter is attached before the views are bound, because the click listeners below
        // call it.
        postLoginActivityPresenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, PostLoginActivityPresenterFragment.class);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        mainLayout.setVisibility(View.VISIBLE);

        updateButton = (BlueButton) findViewById(R.id.update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postLoginActivityPresenterFragment.downloadAndSaveUserInfo(token);
            }
        });
        backButton = (BlueButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored login state is cleared before the login screen starts, so it begins
                // without the previous session.
                postLoginActivityPresenterFragment.clearStorage();
                LoginActivity.startActivity(PostLoginActivity.this);
                PostLoginActivity.this.finish();
            }
        });
        errorTextView = (TextView) findViewById(R.id.error_text_view);
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);

        downloadAndSaveSuccessfully = new DownloadAndSaveSuccessfully();
        // The presenter receives this holder and runs the action only after it has recorded a
        // successful save.
        downloadAndSaveSuccessfully.goToNextActivityAction = goToNextActivityAction;
    }

    /**
     * This carries the move-on action to the presenter without exposing the activity itself.
     */
    static class DownloadAndSaveSuccessfully{
        public Action goToNextActivityAction;
    }

}
