/*
 * Full profile screen. onCreate starts the geolocation service, attaches a
 * ProfileActivityPresenterFragment, binds the views and asks the presenter to download the
 * profile. The presenter's stored flags and data decide what updateView shows, and onResume
 * repaints from them. The blue button opens EditProfileActivity for a result, and when it returns
 * RESULT_OK under the edit request code the profile is downloaded again, so edits appear without
 * leaving this screen.
 */
package ru.briredor.client.activities.main.o.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities.main.o.profile.edit_profile.EditProfileActivity;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.tools.views.textview.General1TextView;
import ru.ixtalia.tools.flow_layout.FlowLayout;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class ProfileActivity extends PresentableFragmentActivity {

    // View
    private TextView textViewUserName;
    private TextView textViewUserAbout;
    private FlowLayout layoutLanguage;
    private FlowLayout flowLayoutInterests;
    private LinearLayout linearLayoutProfile;
    private PhotosView photosView;
    private TextView textViewErrorMessage;
    private ProgressFrame progressFrame;
    private BlueButton blueButton;
    /*
     *  Presenter
     */
    private ProfileActivityPresenterFragment profileActivityPresenterFragment;

    /*
     *  Other variables
     */
    private final int EDIT_ACTIVITY_REQUEST_CODE = 1;

    /**
     * The caller chooses requestCode and gets any result back in its own onActivityResult.
     */
    public static void startActivityForResult(Activity src, int requestCode) {
        Intent i = new Intent(src, ProfileActivity.class);
        src.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        // Started on every onCreate, including when the activity is recreated.
        GeolocationService.startService(this);
        // The presenter must exist before downloadProfile is called two steps below.
        profileActivityPresenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, ProfileActivityPresenterFragment.class);
        // Инициализация компонентов макета
        initializationComponents();
        // Загружаем профиль
        profileActivityPresenterFragment.downloadProfile();
    }

    @Override
    public void updateView(long updateFlag) {
        // updateFlag is not used; each call passes every view to the presenter for a full redraw.
        profileActivityPresenterFragment.updateActivity(linearLayoutProfile, textViewUserName, textViewUserAbout,
                layoutLanguage, flowLayoutInterests, photosView, progressFrame, textViewErrorMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView(ProfileActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the edit screen triggers a reload; a cancelled edit or any
        // other request code leaves the current data in place.
        if (requestCode == EDIT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                profileActivityPresenterFragment.downloadProfile();
            }
        }
    }

    private void initializationComponents() {
        textViewUserName = (General1TextView) findViewById(R.id.profile_text_view_user_name);
        textViewUserAbout = (General1TextView) findViewById(R.id.profile_text_view_user_about);
        layoutLanguage = (FlowLayout) findViewById(R.id.layout_language);
        flowLayoutInterests = (FlowLayout) findViewById(R.id.profile_linear_layout_interests);
        linearLayoutProfile = (LinearLayout) findViewById(R.id.linear_layout_profile);
        photosView = (PhotosView) findViewById(R.id.layout_view_pager);
        // Sets the photo pager's height to the screen width in pixels, so the pager is square
        // under a full-width parent; for example, a 1080-pixel-wide screen gives a height of 1080.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        photosView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));
        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);
        textViewErrorMessage = (TextView) findViewById(R.id.profile_activity_error_text_view);
        blueButton = (BlueButton) findViewById(R.id.blue_button);
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same request code that onActivityResult checks, so a successful edit
                // reloads the profile.
                EditProfileActivity.startActivityForResult(ProfileActivity.this, EDIT_ACTIVITY_REQUEST_CODE);
            }
        });
    }
}
