/*
 * Splash screen that plays a bundled intro video while the presenter runs startup work, and opens
 * the login screen only after both have finished. The video completion listener sets isVideoEnded,
 * and updateView sets isPresenterEnded when the presenter signals go-further. Both then call
 * goFurther, which proceeds only when both flags are true, so the order does not matter.
 * isPresenterEnded is saved in instance state but isVideoEnded is not. On failure the presenter
 * shows an error, and the retry button reruns the startup action.
 */
package ru.briredor.client.activities.launcher;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import ru.briredor.client.R;
import ru.briredor.client.activities.login.LoginActivity;
import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;

public class LauncherActivity extends PresentableFragmentActivity {

    //Widgets
    private View buttonTryAgain;
    private View layoutError;
    private TextView textError;
    private View progressFrame;
    private VideoView videoView;
    //--Widgets

    private boolean isVideoEnded = false;
    private boolean isPresenterEnded = false;

    private static final String STATE_PRESENTER_ENDED = "LauncherActivity.isPresenterEnded";

    public static void startActivity(Context context) {
        Intent i = new Intent(context, LauncherActivity.class);
        context.startActivity(i);
    }

    LauncherActivityPresenterFragment presenterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores completed startup work after recreation so only the video has to end again.
            isPresenterEnded = savedInstanceState.getBoolean(STATE_PRESENTER_ENDED, false);
        }
        setContentView(R.layout.launcher_activity);

        buttonTryAgain = findViewById(R.id.button_try_again);
        // Hidden until the presenter's updateError decides whether a retry is allowed.
        buttonTryAgain.setVisibility(View.GONE);
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the same startup action as the first launch.
                presenterFragment.executeAsync(presenterFragment.initPresenterAction, new Void[0]);
            }
        });
        layoutError = findViewById(R.id.layout_error);
        textError = (TextView) findViewById(R.id.text_error);
        progressFrame = findViewById(R.id.progress_frame);

        videoView = (VideoView) findViewById(R.id.video_view);
        // An android.resource URI addresses the raw intro clip by its resource id inside this
        // package.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
        videoView.setVideoURI(uri);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isVideoEnded = true;
                goFurther();
            }
        });


        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, LauncherActivityPresenterFragment.class);
        // Draws the initial state, such as no error and hidden progress, before the startup action
        // begins.
        updateView(LauncherActivityPresenterFragment.UPDATE_ALL);

        presenterFragment.executeAsyncOnceInPost(presenterFragment.initPresenterAction, new Void[0]);
    }

    private void goFurther() {
        // Needs both conditions, so the later of video end and startup end triggers the login
        // screen.
        if(isPresenterEnded && isVideoEnded) {
            ALog.info("LauncherActivity.goFurther-----");
            LoginActivity.startActivity(this);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PRESENTER_ENDED, isPresenterEnded);
    }

    @Override
    public void updateView(long updateFlag) {
        if ((LauncherActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0) {
            presenterFragment.updateProgressFrame(progressFrame);
        }

        if ((LauncherActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0) {
            presenterFragment.updateError(textError, buttonTryAgain, layoutError, videoView);
        }

        if ((LauncherActivityPresenterFragment.UPDATE_GO_FURTHER & updateFlag) != 0) {
            // The flag is consumed on read, so repeated redraws with UPDATE_ALL start the login
            // screen only once per successful run.
            if(presenterFragment.checkGoFurtherAndReset()) {
                isPresenterEnded = true;
                goFurther();
            }
        }
    }
}
