/*
 * Runs the app startup work, migration if needed and then launcher init, as an indeterminate
 * progress action, and keeps the resulting view state. onPostExecute turns an error into a message
 * and a retry-button setting, or else raises a one-shot goFurther flag that the activity reads
 * through checkGoFurtherAndReset. The update methods copy this state into views supplied by the
 * activity.
 */
package ru.briredor.client.activities.launcher;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import ru.briredor.client.app.MApp;
import ru.briredor.client.tools.error.ErrorHelper;
import ru.briredor.client.usecases.migration.MigrationUC;
import ru.ixtalia.tools.primitives.BooleanReference;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.presenter.ICanPublishProgress;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.actions.IndeterminateProgressExceptionResultPresenterAction;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class LauncherActivityPresenterFragment extends PresenterFragmentForActivity<LauncherActivity> {

    public static long UPDATE_ALL = -1;
    public static long UPDATE_PROGRESS = 1;
    public static long UPDATE_ERROR = 2;
    public static long UPDATE_GO_FURTHER = 4;

    private String errorText;
    /**
     * Public so the activity can start it both on creation and from the retry button.
     */
    public final IndeterminateProgressExceptionResultPresenterAction<Void, Void, Void> initPresenterAction = new IndeterminateProgressExceptionResultPresenterAction<Void, Void, Void>() {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackgroundWithException(Void[] params, ICanPublishProgress<Void> iCanPublishProgress) throws Exception {
            // Migration runs before init, and an exception from either one ends the work and
            // reaches onPostExecute as the result's error.
            MApp.cnt().getMigrationUC().doMigrationIfNeeded();
            MApp.cnt().getLauncherUC().init();
            return null;
        }

        @Override
        public void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            Exception e = result.getError();
            if (e == null) {
                // Clearing the text hides an error left from an earlier failed attempt when a
                // retry succeeds.
                errorText = null;
                goFurther = true;
            } else {
                errorText = ErrorHelper.handleCommonExceptionAndGetMessage(MApp.getApp(), e);
                buttonTryAgainVisible = true;
                // A migration failure is tracked and offers no retry, so only the message stays on
                // screen.
                if(e instanceof MigrationUC.MigrationException) {
                    UncaughtExceptionHandler.trackImplicitly(e);
                    buttonTryAgainVisible = false;
                }
            }
        }

        @Override
        public BooleanReference getProgressVisibleReference() {
            // The field is read on each call, so it is set by then even though its initializer
            // runs after this action is built.
            return progressVisible;
        }

        @Override
        protected long[] createUpdateFlags() {
            return new long[]{UPDATE_PROGRESS, 0, UPDATE_ALL, UPDATE_ALL};
        }
    };

    private final BooleanReference progressVisible = new BooleanReference(false);
    private boolean buttonTryAgainVisible = false;



    //Hack to check from view if all is ok and we can jump to other Activity
    boolean goFurther = false;

    public void updateProgressFrame(View progressFrame) {
        progressFrame.setVisibility(progressVisible.getValue() ? View.VISIBLE : View.GONE);
    }

    public void updateError(TextView textError, View buttonTryAgain, View layoutError, VideoView videoView) {
        textError.setText(errorText);
        // A null errorText means no error: the error layout is hidden and the video shows, and the
        // reverse holds while an error is present.
        layoutError.setVisibility(errorText != null ? View.VISIBLE : View.GONE);
        buttonTryAgain.setVisibility(buttonTryAgainVisible ? View.VISIBLE : View.GONE);

        videoView.setVisibility(errorText != null ? View.GONE : View.VISIBLE);
    }

    public boolean checkGoFurtherAndReset() {
        // Reads and clears the flag so a success is reported to the activity only once.
        boolean tmp = goFurther;
        goFurther = false;
        return  tmp;
    }

}
