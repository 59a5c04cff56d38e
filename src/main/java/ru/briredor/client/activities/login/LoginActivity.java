/*
 * Shows the login screen, starts the Facebook or VK login activity for a result and hands the
 * returned access token to the attached presenter fragment, which performs the server login in the
 * background. The presenter drives the screen through updateView, whose bit flags pick which
 * holder the presenter fills: progress frame, error layout, or the navigation actions. The holders
 * are built in onCreate before the presenter is attached and before the first full update. Once
 * the presenter reports a logged-in status, one of two navigation actions starts the next screen
 * and finishes this one, guarded by goneOnce so this happens at most once.
 */
package ru.briredor.client.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.advanced_registration.AdvancedRegistrationActivity;
import ru.briredor.client.activities.download_profile.PostLoginActivity;
import ru.briredor.client.activities.login.fb.FacebookLoginActivity;
import ru.briredor.client.activities.login.vk.VkontakteLoginActivity;
import ru.briredor.client.entities.SocialNetwork;
import ru.briredor.client.tools.views.buttons.LoginButton;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.alert.AlertHelper;
import ru.ixtalia.uitools.intent.IntentHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class LoginActivity extends PresentableFragmentActivity {

    /**
     * Bundles views so the presenter can set their state without looking them up in the layout
     * itself.
     */
    public static class ProgressHolder {
        public View progressFrame;
    }
    
    public static class ErrorHolder {
        public TextView textError;
        public View layoutError;
    }
    
    /**
     * Carries the two navigation actions; the presenter runs one of them depending on the current
     * login status.
     */
    public static class GoFurtherHolder {
        public Action goToDownloadProfileActivityAction;
        public Action goToAdvancedRegistrationActivityAction;
    }

    /**
     * These codes tell onActivityResult which login activity returned, so they must differ from
     * each other.
     */
    private static final int REQUEST_CODE_LOGIN_FB = 1001;
    private static final int REQUEST_CODE_LOGIN_VK = 1002;

    /**
     * The flags start a new task and clear the existing one, so the login screen becomes the only
     * activity and Back cannot return to screens opened before it.
     */
    public static void startActivity(Context src){
        Intent i = new Intent(src, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        src.startActivity(i);
    }

    private ProgressHolder progressHolder;
    private ErrorHolder errorHolder;
    private GoFurtherHolder goFurtherHolder;

    private LoginActivityPresenterFragment presenterFragment;

    /**
     * Shared by both navigation actions, so whichever runs first wins and any later
     * updateGoFurther call (for example from another full update before finish takes effect)
     * starts nothing further.
     */
    boolean goneOnce = false;
    private Action goToDownloadProfileActivity = new Action() {
        @Override
        public void doIt() {
            if (!goneOnce) {
                PostLoginActivity.startActivity(LoginActivity.this);
                finish();
                goneOnce = true;
            }
        }
    };
    private Action goToAdvancedRegistrationActvity = new Action() {
        @Override
        public void doIt() {
            if (!goneOnce) {
                AdvancedRegistrationActivity.startActivity(LoginActivity.this);
                finish();
                goneOnce = true;
            }
        }
    };        
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        // The error layout's retry button is relabelled to go back to login; the presenter clears
        // its error text and refreshes every part of the view.
        Button buttonTryAgain = (Button) findViewById(R.id.button_try_again);
        buttonTryAgain.setText(R.string.login_go_back_to_login);
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterFragment.goBackToLogin();                
            }
        });

        errorHolder = new ErrorHolder();
        errorHolder.textError = (TextView) findViewById(R.id.text_error);
        errorHolder.layoutError = findViewById(R.id.layout_error);

        progressHolder = new ProgressHolder();
        progressHolder.progressFrame = findViewById(R.id.progress_frame);

        goFurtherHolder = new GoFurtherHolder();
        goFurtherHolder.goToDownloadProfileActivityAction = goToDownloadProfileActivity;
        goFurtherHolder.goToAdvancedRegistrationActivityAction = goToAdvancedRegistrationActvity;
        
        final LoginButton buttonLoginFB = (LoginButton) findViewById(R.id.button_login_fb);
        buttonLoginFB.setData(R.drawable.login_fb, R.string.login_via_fb);
        buttonLoginFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViaFacebookButtonClicked();
            }
        });

        final LoginButton buttonLoginVK = (LoginButton) findViewById(R.id.button_login_vk);
        buttonLoginVK.setData(R.drawable.login_vk, R.string.login_via_vk);
        buttonLoginVK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViaVkontakteButtonClicked();                
            }
        });
        
        
        // The disclaimer template takes the agreement and privacy strings as its two arguments and
        // is then rendered as HTML.
        String disclaimerHtml = getString(R.string.login_disclaimer,
                getString(R.string.login_user_agreement),
                getString(R.string.login_confidentity));        

        TextView textDisclaimer = (TextView) findViewById(R.id.text_disclaimer);
        textDisclaimer.setText(Html.fromHtml(disclaimerHtml));
        textDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDisclaimerClicked();
            }
        });

        ImageView imageLogo = (ImageView) findViewById(R.id.image_logo);
        ResourceHelper.setVectorSource(imageLogo, R.drawable.login_logo);

        // Attached after all holders exist, because the full update below immediately passes them
        // to the presenter.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, LoginActivityPresenterFragment.class);

        // UPDATE_ALL is -1, so every bit test in updateView passes; if the user is already logged
        // in, this first update navigates straight away.
        updateView(LoginActivityPresenterFragment.UPDATE_ALL);
    }

    private void loginViaVkontakteButtonClicked() {
        VkontakteLoginActivity.startActivityForResult(this, REQUEST_CODE_LOGIN_VK);
    }
    
    private void loginViaFacebookButtonClicked() {
        FacebookLoginActivity.startActivityForResult(this, REQUEST_CODE_LOGIN_FB);
    }

    private void textDisclaimerClicked() {
        // Index 0 and index 1 each open a document page in the browser; any other index does
        // nothing.
        AlertHelper.choiceAlert(this, R.string.login_disclaimer_choice_title, R.array.login_disclaimer_choice, new AlertHelper.ChoiceAlertCallback() {
            @Override
            public void itemClicked(int index) {
                if (index == 0) {
                    IntentHelper.openUrlInBrowser(LoginActivity.this, "http://app.example/webview/personaldata");
                }
                if (index == 1) {
                    IntentHelper.openUrlInBrowser(LoginActivity.this, "http://app.example/webview/confidentiality");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled or failed social login leaves the screen
        // unchanged and starts no server login.
        if (requestCode == REQUEST_CODE_LOGIN_FB && resultCode == RESULT_OK){
            String accessToken = FacebookLoginActivity.getTokenFromResultIntent(data);
            presenterFragment.loginOnServer(SocialNetwork.Facebook, accessToken);
        } else if (requestCode == REQUEST_CODE_LOGIN_VK && resultCode == RESULT_OK){
            String accessToken = VkontakteLoginActivity.getTokenFromResultIntent(data);
            presenterFragment.loginOnServer(SocialNetwork.Vkontakte, accessToken);
        }
    }

    @Override
    public void updateView(long updateFlag) {
        // Each flag bit refreshes one area, e.g. a flag of 1 (UPDATE_PROGRESS) touches only the
        // progress frame, while -1 refreshes all three.
        if ((LoginActivityPresenterFragment.UPDATE_PROGRESS & updateFlag) != 0)
            presenterFragment.updateProgressFrame(progressHolder);
        if ((LoginActivityPresenterFragment.UPDATE_ERROR & updateFlag) != 0)
            presenterFragment.updateError(errorHolder);
        if ((LoginActivityPresenterFragment.UPDATE_GO_FURTHER & updateFlag) != 0)
            presenterFragment.updateGoFurther(goFurtherHolder);
    }
    
}
