/*
 * Runs an action once an AppCompatActivity holds every permission in a set, asking for them first
 * when needed. requestPermissionAndDoAction runs the action right away if all are granted or the
 * API level is below Jelly Bean. Otherwise it requests them under the given request code, first
 * showing the explanation alert when the platform says a rationale is due. The activity's result
 * callback must forward to onRequestPermissionsResult, which runs the action when all were granted
 * and shows the error toast otherwise.
 */
package ru.ixtalia.uitools.permission;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.toast.ToastHelper;

public class PermissionHelper {

    private AppCompatActivity appCompatActivity;
    private int permissionRequestCode;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private String[] permissions;
    private String explanation;
    private String noPermissionGrantedError;
    private PermittedAction permittedAction;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PermissionHelper(AppCompatActivity appCompatActivity, int permissionRequestCode, String explanation,
                            String noPermissionGrantedError, PermissionGetter permissionGetter,
                            PermittedAction permittedAction) {
        this.appCompatActivity = appCompatActivity;
        this.permissionRequestCode = permissionRequestCode;
        // Below Jelly Bean the getter isn't called and permissions stays null, which
        // requestPermissionAndDoAction reads as nothing to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions = permissionGetter.getPermissions();
        } else {
            permissions = null;
        }
        this.explanation = explanation;
        this.noPermissionGrantedError = noPermissionGrantedError;
        this.permittedAction = permittedAction;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public PermissionHelper(AppCompatActivity appCompatActivity, int permissionRequestCode, @StringRes int
            explanationRes, @StringRes int noPermissionGrantedErrorRes, PermissionGetter permissionGetter,
                            PermittedAction permittedAction) {
        // Both strings are read from the activity's resources once, here, and the helper keeps
        // these values for its whole life.
        this(appCompatActivity, permissionRequestCode, appCompatActivity.getResources().getString(explanationRes),
                appCompatActivity.getResources().getString(noPermissionGrantedErrorRes), permissionGetter,
                permittedAction);
    }

    public void requestPermissionAndDoAction() {
        if (permissions == null) {
            permittedAction.doPermittedAction();
            return;
        }

        boolean allGranted = true;
        // One missing permission is enough: for {CAMERA, RECORD_AUDIO} with only CAMERA granted,
        // the loop stops at RECORD_AUDIO with allGranted false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(appCompatActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            boolean noNeedToShowExplanation = true;
            // If any permission in the set wants a rationale, the explanation is shown first. If
            // none do, as on a first request, the system dialog is shown directly.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(appCompatActivity,
                        permission)) {
                    noNeedToShowExplanation = false;
                    break;
                }
            }
            if (noNeedToShowExplanation) {
                requestPermission();
            } else {
                // The alert's button click, not the alert appearing, triggers the request, so the
                // system dialog follows the explanation.
                AlertHelper.alert(appCompatActivity, explanation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermission();
                    }
                });
            }
        } else {
            permittedAction.doPermittedAction();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestPermission() {
        // The code passed here comes back in onRequestPermissionsResult and is the only thing that
        // ties a result to this helper.
        ActivityCompat.requestPermissions(appCompatActivity, permissions,
                permissionRequestCode);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results with other codes are ignored, so each helper needs its own code. An empty result
        // array, as from an interrupted request, counts as not granted.
        if (requestCode == permissionRequestCode) {
            boolean allGranted = grantResults.length > 0;
            // Checks one result per requested permission: grantResults {0, -1}, meaning granted
            // and denied, gives not granted and the error toast.
            for (int i = 0; i < permissions.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                permittedAction.doPermittedAction();
            } else {
                ToastHelper.show(appCompatActivity, noPermissionGrantedError);
            }
        }
    }

    public interface PermissionGetter {
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        String[] getPermissions();
    }

    public interface PermittedAction {
        void doPermittedAction();
    }
}
