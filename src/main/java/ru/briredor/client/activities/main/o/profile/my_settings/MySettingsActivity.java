/*
 * Shows the settings screen. It starts the geolocation service, attaches a
 * MySettingsActivityPresenterFragment, wires the rows, switches and buttons to their actions, then
 * asks the presenter to download the current settings. Views are found once in
 * initializationComponents and passed to presenter.updateActivity on every updateView call. Switch
 * changes and the save button go straight to presenter methods, while the exit row clears storage
 * and returns to the login screen. A one-shot finish action is handed to the presenter inside a
 * SaveSuccessfully holder.
 */
package ru.briredor.client.activities.main.o.profile.my_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.intent.IntentHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class MySettingsActivity extends PresentableFragmentActivity{

    private MySettingsActivityPresenterFragment presenterFragment;


    private Action finishActivityAction;
    /**
     * Set to true once finishActivityAction has run, and never reset afterwards.
     */
    boolean goneOnce = false;


    private TextView errorTextView;
    private TextView exitTextView;
    private LinearLayout shareLayout;
    private ImageView shareGo;
    private LinearLayout mainLinearLayout;
    private LinearLayout privacyPolicyLinearLayout;
    private ImageView privacyPolicyGo;
    private LinearLayout termsOfServiceLinearLayout;
    private ImageView termsOfServiceGo;
    private LinearLayout licenseLinearLayout;
    private ImageView licenseGo;
    private BlueButton saveBlueButton;
    private SwitchCompat showMeInTheSearchSwitch, messagesSwitch;
    private ProgressFrame progressFrame;
    private SaveSuccessfully saveSuccessfully;


    public static void startActivity(Context context){
        Intent i = new Intent(context, MySettingsActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_settings_activity);


        GeolocationService.startService(this);

        // The presenter must be attached before initializationComponents, whose listeners call it,
        // and before downloadMySettings.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(
                this,
                MySettingsActivityPresenterFragment.class
        );

        initializationComponents();

        // Called last, so every view and listener exists before the download starts.
        presenterFragment.downloadMySettings();
    }

    @Override
    public void updateView(long updateFlag) {
        // The full set of views is passed on every call, whatever updateFlag holds; the flag is
        // not read here.
        presenterFragment.updateActivity(   errorTextView,
                                            progressFrame,
                                            mainLinearLayout,
                                            showMeInTheSearchSwitch,
                                            saveSuccessfully,
                                            messagesSwitch);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // UPDATE_ALL requests a full refresh each time the screen returns to the foreground.
        updateView(MySettingsActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }



    private void initializationComponents(){

        // Calls finish only on the first invocation. goneOnce then flips to true, so later calls
        // do nothing.
        finishActivityAction = new Action() {
            @Override
            public void doIt() {
                if(!goneOnce){
                    finish();
                    goneOnce = true;
                }
            }
        };

        errorTextView = (TextView)findViewById(R.id.error_text_view);

        exitTextView = (TextView)findViewById(R.id.exit_text_view);
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage is cleared before the login screen starts, and finish removes this
                // screen from the back stack.
                presenterFragment.clearStorage();
                LoginActivity.startActivity(MySettingsActivity.this);
                finish();
            }
        });

        shareLayout = (LinearLayout)findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the share text as plain text through a system chooser titled from a string
                // resource, so the user picks the target app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_briredor)));

            }
        });


        mainLinearLayout = (LinearLayout)findViewById(R.id.main_layout);

        privacyPolicyLinearLayout = (LinearLayout)findViewById(R.id.privacy_policy_linear_layout);
        privacyPolicyLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each document row opens its page in an external browser through IntentHelper.
                IntentHelper.openUrlInBrowser(MySettingsActivity.this, "http://service.example/webview/personaldata");
            }
        });

        termsOfServiceLinearLayout = (LinearLayout)findViewById(R.id.terms_of_service_linear_layout);
        termsOfServiceLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openUrlInBrowser(MySettingsActivity.this, "http://service.example/webview/confidentiality");
            }
        });


        licenseLinearLayout = (LinearLayout)findViewById(R.id.license_linear_layout);
        licenseLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openUrlInBrowser(MySettingsActivity.this, "http://service.example/webview/rules");
            }
        });

        saveBlueButton = (BlueButton) findViewById(R.id.save_blue_button);
        saveBlueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is only started here; the presenter pushes the current settings to the
                // server and to storage.
                presenterFragment.updateMySettingsOnServerAndStorage();
            }
        });

        showMeInTheSearchSwitch = (SwitchCompat) findViewById(R.id.show_me_in_the_search_switch);
        showMeInTheSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // OnCheckedChangeListener also fires when the checked state is set from code, not
                // only on a tap. Any setChecked call on this switch therefore writes to storage
                // too.
                presenterFragment.saveShowMeInTheSearchOnStorage(isChecked);
            }
        });

        messagesSwitch = (SwitchCompat) findViewById(R.id.messages_switch);
        messagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is handed to the presenter at once, and programmatic changes trigger
                // it as well.
                presenterFragment.saveMessage(isChecked);
            }
        });


        shareGo = (ImageView) findViewById(R.id.share_go);
        // All four arrow icons use the same vector drawable.
        ResourceHelper.setVectorSource(shareGo, R.drawable.blue_go);

        privacyPolicyGo = (ImageView) findViewById(R.id.privacy_policy_go);
        ResourceHelper.setVectorSource(privacyPolicyGo, R.drawable.blue_go);

        termsOfServiceGo = (ImageView) findViewById(R.id.terms_of_service_go);
        ResourceHelper.setVectorSource(termsOfServiceGo, R.drawable.blue_go);

        licenseGo = (ImageView) findViewById(R.id.license_go);
        ResourceHelper.setVectorSource(licenseGo, R.drawable.blue_go);


        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);


        // The holder carries the one-shot finish action, which reaches the presenter through
        // updateActivity.
        saveSuccessfully = new SaveSuccessfully();
        saveSuccessfully.finishActivityAction = finishActivityAction;


    }



    /**
     * Plain holder passed to the presenter through updateActivity; its only field is the finish
     * action.
     */
    static class SaveSuccessfully{

        Action finishActivityAction;

    }





}
