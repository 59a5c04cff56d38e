/*
 * Holds the login screen's state: progress visibility, the last error message, and the background
 * server-login action. The activity forwards a social network and token to loginOnServer, which
 * runs the action asynchronously; it toggles progressVisible, stores an error message or clears
 * it, and requests view updates through bit flags. The activity answers those flags by calling the
 * update methods with its holders, and updateGoFurther asks the app's login use case whether to
 * navigate onward.
 */
package ru.briredor.client.activities.login;

import android.view.View;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.SocialNetwork;
import ru.briredor.client.tools.error.ErrorHelper;
import ru.briredor.client.usecases.login.LoginUC;
import ru.ixtalia.tools.primitives.BooleanReference;
import ru.ixtalia.uitools.presenter.ICanPublishProgress;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.actions.IndeterminateProgressExceptionResultPresenterAction;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class LoginActivityPresenterFragment
        extends PresenterFragmentForActivity<LoginActivity> {

    /**
     * -1 has every bit set, so it matches each mask test in the activity's updateView.
     */
    public static long UPDATE_ALL =           -1;
    public static long UPDATE_PROGRESS =      1 << 0;
    public static long UPDATE_ERROR =         1 << 1;
    public static long UPDATE_GO_FURTHER =    1 << 2;

    private String errorText;

    public void loginOnServer(SocialNetwork socialNetwork, String token) {
        executeAsync(loginOnServerAction, socialNetwork, token);
    }

    /**
     * A null errorText hides the error layout on the refresh that follows.
     */
    public void goBackToLogin() {
        errorText = null;
        updateViewIfPossible(UPDATE_ALL);
    }
    
    public void updateProgressFrame(LoginActivity.ProgressHolder vh) {
        vh.progressFrame.setVisibility(progressVisible.getValue() ? View.VISIBLE : View.GONE);        
    }

    public void updateError(LoginActivity.ErrorHolder vh) {
        vh.textError.setText(errorText);        
        vh.layoutError.setVisibility(errorText == null ? View.GONE : View.VISIBLE);        
    }

    /**
     * The status is read fresh from the app-wide login use case on each call; a status outside the
     * three handled ones throws.
     */
    public void updateGoFurther(LoginActivity.GoFurtherHolder vh) {
        LoginUC.LoginStatus loginStatus = MApp.cnt().getLoginUC().isLoggedIn();
        if (loginStatus == LoginUC.LoginStatus.FullyLoggedIn) {
            vh.goToDownloadProfileActivityAction.doIt();
        } else if (loginStatus == LoginUC.LoginStatus.LoggedButNotFilledLackingParams) {
            vh.goToAdvancedRegistrationActivityAction.doIt();
        } else if (loginStatus == LoginUC.LoginStatus.NotLoggendIn){
            // Not logged in yet: stay on the login screen
        } else {
            throw new RuntimeException("Invalid login status " + loginStatus);
        }
    }
    
    private final IndeterminateProgressExceptionResultPresenterAction<Object, Void, Void> loginOnServerAction
            = new IndeterminateProgressExceptionResultPresenterAction<Object, Void, Void>() {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackgroundWithException(Object[] params, ICanPublishProgress<Void> iCanPublishProgress) throws Exception {
            MApp.cnt().getLoginUC().login(
                    ((SocialNetwork) params[0]),
                    ((String) params[1])
            );
            return null;
        }

        @Override
        public void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            // Success resets errorText so an error from an earlier attempt is not shown again.
            if (result.getError() == null) {
                errorText = null;
            } else {
                errorText = ErrorHelper.handleCommonExceptionAndGetMessage(getContext(), result.getError());
            }
        }

        @Override
        public BooleanReference getProgressVisibleReference() {
            return progressVisible;
        }

        @Override
        protected long[] createUpdateFlags() {
            // Four flags: progress only, none, and a full refresh twice; the full refresh also
            // runs updateGoFurther, which picks up a new login status.
            return new long[] {LoginActivityPresenterFragment.UPDATE_PROGRESS,
                    0,
                    LoginActivityPresenterFragment.UPDATE_ALL,
                    LoginActivityPresenterFragment.UPDATE_ALL
            };
        }
    };

    /**
     * Starts false so the progress frame is hidden until a login runs; the action reads this field
     * when called, not when it is built, so declaring it after the action is fine.
     */
    private final BooleanReference progressVisible = new BooleanReference(false);
}
