/*
 * Runs the geolocation check for the enable screen. It starts the geolocation service, polls the
 * use case once a second up to ten times, then stops the service and records whether to show the
 * error. Progress visibility is shared with the action through a BooleanReference, and the
 * activity reads the state back through three update methods chosen by bit flags.
 */
package ru.briredor.client.activities.geolocation;

import android.view.View;

import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.ixtalia.tools.primitives.BooleanReference;
import ru.ixtalia.uitools.presenter.ICanPublishProgress;
import ru.ixtalia.uitools.presenter.actions.IndeterminateProgressPresenterAction;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class EnableGeolocationActivityPresenterFragment extends PresenterFragmentForActivity<EnableGeolocationActivity> {

    public static long UPDATE_ALL = -1;
    public static long UPDATE_PROGRESS = 1;
    public static long UPDATE_DATA = 1 << 1;
    public static long UPDATE_GO_FURTHER = 1 << 2;

    /**
     * This is handed to the action through getProgressVisibleReference, and updateProgressFrame
     * reads it.
     */
    private final BooleanReference progressVisible = new BooleanReference(false);

    /**
     * Only onPostExecute changes this, so after a failed check every update that includes
     * UPDATE_DATA shows the error prompt again until a later check succeeds.
     */
    private boolean showError = false;

    public void goEnableGeolocation() {
        executeAsync(checkGeoEnabledAction, new Void[0]);
    }

    public void updateProgressFrame(EnableGeolocationActivity.ProgressHolder vh) {
        vh.progressFrame.setVisibility(progressVisible.getValue() ? View.VISIBLE : View.GONE);
    }

    public void updateData(EnableGeolocationActivity.ErrorHolder vh) {
        if (showError) {
            vh.showErrorAction.doIt();
        }
    }

    public void updateGoFurther(EnableGeolocationActivity.GoFurtherHolder vh) {
        // The use case is asked again on each update instead of relying on a stored result, so the
        // screen can move on even before any check has run.
        boolean canWeGoFurther = MApp.cnt().getEnableGeoActivityUC().canWeGoFurther();
        if (canWeGoFurther) {
            vh.goToMainActivityAction.doIt();
        }
    }

    IndeterminateProgressPresenterAction<Void, Void, Boolean> checkGeoEnabledAction = new IndeterminateProgressPresenterAction<Void, Void, Boolean>() {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The service is started on the UI thread before polling begins, and onPostExecute
            // stops it whether or not the check succeeded.
            GeolocationService.startService(getActivity());
        }

        @Override
        public BooleanReference getProgressVisibleReference() {
            return progressVisible;
        }

        @Override
        public Boolean doInBackground(Void[] params, ICanPublishProgress<Void> progressAction) {
            // Polling runs at most ten times with a one-second sleep before each check, so a
            // failure is reported after about ten seconds.
            for (int ii = 0; ii < 10; ii++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // interruption is ignored, polling goes on
                }

                boolean permitted = MApp.cnt().getEnableGeoActivityUC().canWeGoFurther();
                if (permitted)
                    return true;

            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            GeolocationService.stopService(getActivity());
            // A false result (no success within ten polls) sets showError, which the UPDATE_DATA
            // branch turns into the retry prompt.
            showError = !result;
        }

        @Override
        protected long[] createUpdateFlags() {
            return new long[]{
                    UPDATE_PROGRESS, 0,
                    UPDATE_ALL, UPDATE_ALL
            };
        }

    };


}
