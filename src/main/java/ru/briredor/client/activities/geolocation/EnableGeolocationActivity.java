/*
 * Asks the user to enable geolocation and requests location permissions, then lets the presenter
 * start the geolocation service and poll until the app can proceed to the main screen. On create
 * it shows an explanatory yes/no prompt. "Yes" goes through PermissionHelper, whose permitted
 * action calls the presenter, and "no" acts like the back button. The presenter drives redraws
 * through bit flags in updateView, which cover progress visibility, the error prompt and the
 * go-further check, which starts MainActivity once. Permission results are forwarded to the
 * helper, which matches them by the request code.
 */
package ru.briredor.client.activities.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.MainActivity;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.permission.PermissionHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableAppCompatActivity;

public class EnableGeolocationActivity extends PresentableAppCompatActivity {

    /**
     * This code is given to PermissionHelper and identifies this screen's permission result when
     * it comes back.
     */
    private static final int GEOLOCATION_PERMISSION_REQUEST_CODE = 1001;

    private PermissionHelper permissionHelper;

    private EnableGeolocationActivityPresenterFragment presenterFragment;
    private ProgressHolder progressHolder;
    private GoFurtherHolder goFurtherHolder;
    private ErrorHolder errorHolder;

    /**
     * This is set after the first transition, so repeated go-further updates start MainActivity
     * and finish this screen only once.
     */
    boolean goneOnce = false;
    private Action goToMainActivityAction = new Action() {
        @Override
        public void doIt() {
            if (!goneOnce) {
                MainActivity.startActivity(EnableGeolocationActivity.this);
                EnableGeolocationActivity.this.finish();
                goneOnce = true;
            }
        }
    };
    /**
     * This retry prompt appears when the presenter reports that the check failed: "yes" repeats
     * the permission request and the enable attempt, and "no" behaves as back.
     */
    private Action showErrorAction = new Action() {
        @Override
        public void doIt() {
            AlertHelper.optionalYesNoAlert(
                    EnableGeolocationActivity.this,
                    getResources().getString(R.string.geo_enable_error),
                    new AlertHelper.YesNoCallback() {
                        @Override
                        public void yesClicked() {
                            goClick();
                        }

                        @Override
                        public void noClicked() {
                            onBackPressed();
                        }
                    }
            );
        }
    };

    public static void startActivity(Context src) {
        Intent i = new Intent(src, EnableGeolocationActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so earlier screens such as
        // the post-login one are removed and this activity becomes the task's root.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        src.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enable_geolocation_activity);

        // The presenter is attached before the holders are built and before updateView, which
        // calls into it.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, EnableGeolocationActivityPresenterFragment.class);

        progressHolder = new ProgressHolder();
        progressHolder.progressFrame = findViewById(R.id.progress_frame);

        goFurtherHolder = new GoFurtherHolder();
        goFurtherHolder.goToMainActivityAction = goToMainActivityAction;

        errorHolder = new ErrorHolder();
        errorHolder.showErrorAction = showErrorAction;

        // This prompt is shown on every onCreate, so it also appears again after the activity is
        // recreated.
        AlertHelper.optionalYesNoAlert(
                this,
                getResources().getString(R.string.geo_enable_description),
                new AlertHelper.YesNoCallback() {
                    @Override
                    public void yesClicked() {
                        goClick();
                    }

                    @Override
                    public void noClicked() {
                        onBackPressed();
                    }
                }
        );

        // Although this is built after the prompt is shown, dialog clicks are handled only after
        // onCreate returns, so goClick always finds the helper assigned.
        permissionHelper = new PermissionHelper(
                this,
                GEOLOCATION_PERMISSION_REQUEST_CODE,
                R.string.geo_enable_permission_explanation,
                R.string.geo_enable_permission_error,
                new PermissionHelper.PermissionGetter() {
                    @Override
                    public String[] getPermissions() {
                        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    }
                },
                new PermissionHelper.PermittedAction() {
                    @Override
                    public void doPermittedAction() {
                        doEnableGeolocation();
                    }
                }
        );

        // The first redraw shows the presenter's progress state, repeats the error prompt if the
        // last check failed, and goes straight to MainActivity if the use case already allows it.
        updateView(EnableGeolocationActivityPresenterFragment.UPDATE_ALL);
    }

    private void goClick() {
        permissionHelper.requestPermissionAndDoAction();
    }

    private void doEnableGeolocation() {
        presenterFragment.goEnableGeolocation();
    }

    @Override
    public void updateView(long updateFlag) {
        // With UPDATE_ALL (-1) all three branches run. With UPDATE_PROGRESS (1) only the progress
        // frame changes, and UPDATE_DATA (2) only re-checks the error.
        if ((EnableGeolocationActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0)
            presenterFragment.updateProgressFrame(progressHolder);
        if ((EnableGeolocationActivityPresenterFragment.UPDATE_DATA & updateFlag) != 0)
            presenterFragment.updateData(errorHolder);
        if ((EnableGeolocationActivityPresenterFragment.UPDATE_GO_FURTHER & updateFlag) != 0)
            presenterFragment.updateGoFurther(goFurtherHolder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * These holders give the presenter only the view or action it needs, not the whole activity.
     */
    static class ProgressHolder {

        public View progressFrame;

    }

    static class GoFurtherHolder {

        public Action goToMainActivityAction;

    }

    static class ErrorHolder {

        public Action showErrorAction;

    }
}
