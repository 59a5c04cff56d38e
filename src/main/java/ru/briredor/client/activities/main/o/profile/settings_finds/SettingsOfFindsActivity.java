/*
 * Shows the search settings screen: a search radius slider, an age range slider with two thumbs,
 * language and gender choices, and a save button. On creation it starts the geolocation service,
 * attaches the presenter fragment, binds the views and asks the presenter to download the
 * settings. updateView tests bit flags from the presenter and hands each matching view to a
 * presenter method, so only the parts named in the flag are redrawn. Slider moves redraw the
 * counters; releasing the age sliders, pausing, and returning from the picker screens all send
 * values to the presenter for storage. The save button sends them to the server and to storage.
 */
package ru.briredor.client.activities.main.o.profile.settings_finds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.activities._shared.select_gender_preferences.SelectGenderPreferencesActivity;
import ru.briredor.client.activities._shared.select_languages.SelectLanguagesActivity;
import ru.briredor.client.app.MApp;
import ru.briredor.client.services.geo.GeolocationService;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.briredor.client.tools.views.leftright.LeftHeader4RightGeneral2View;
import ru.briredor.client.tools.views.seek_bar_with_two_sliders.SeekBarWithTwoSliders;
import ru.briredor.client.tools.views.textview.General2TextView;
import ru.ixtalia.tools.action.Action;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.presenter.activity.PresentableFragmentActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class SettingsOfFindsActivity extends PresentableFragmentActivity{

    /**
     * Request codes that tell onActivityResult which picker screen has returned.
     */
    private final int LANGUAGE_REQUEST_CODE = 1;
    private final int GENDER_REQUEST_CODE = 2;

    private SettingsOfFindsActivityPresenterFragment presenterFragment;

    public static void startActivity(Context context){
        Intent intent = new Intent(context, SettingsOfFindsActivity.class);
        context.startActivity(intent);
    }

    //View и компоненты
    private TextView radiusCounterTextView;
    private TextView ageRangeCounterTextView;
    private LinearLayout mainLinearLayout;
    private LinearLayout layoutLanguage;
    private LeftHeader4RightGeneral2View viewGender;
    private BlueButton blueButton;
    private SeekBar searchRadiusSeekBar;
    private SeekBarWithTwoSliders ageRangeSeekBar;
    private ProgressFrame progressFrame;
    private TextView errorTextView;
    private SaveSuccessfully saveSuccessfully;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_of_finds_activity);
        GeolocationService.startService(SettingsOfFindsActivity.this);
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, SettingsOfFindsActivityPresenterFragment.class);
        initializationComponents();
        // The components are bound before the download starts because updateView reads the view
        // fields.
        presenterFragment.downloadSettingsFinds();
    }

    @Override
    public void updateView(long updateFlag)
    {
        // Each check is independent, so one flag can ask for several parts; for example,
        // UPDATE_ALL passes every check.
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_SEARCH_RADIUS_SEEK_BAR) != 0){
            presenterFragment.updateSearchRadiusSeekBar(searchRadiusSeekBar);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_SEARCH_RADIUS_COUNTER) != 0){
            presenterFragment.updateSearchRadiusCounter(radiusCounterTextView, searchRadiusSeekBar);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_LANGUAGE) != 0){
            presenterFragment.updateLanguage(layoutLanguage);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_GENDER) != 0){
            presenterFragment.updateGender(viewGender);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_AGE_RANGE_SEEK_BAR) != 0){
            presenterFragment.updateAgeRangeSeekBar(ageRangeSeekBar);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_AGE_RANGE_COUNTER) != 0){
            presenterFragment.updateAgeRangeCounter(ageRangeCounterTextView, ageRangeSeekBar);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_PROGRESS) != 0){
            presenterFragment.updateProgress(progressFrame);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_ERROR) != 0){
            presenterFragment.updateError(mainLinearLayout, errorTextView);
        }
        if((updateFlag & SettingsOfFindsActivityPresenterFragment.UPDATE_SAVE_SUCCESSFULLY) != 0 ){
            presenterFragment.updateSaveSuccessfully(saveSuccessfully);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws everything on each resume, so the views match the presenter's state after the
        // activity comes back to the front.
        updateView(SettingsOfFindsActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause and passes the current slider positions to the presenter, so
        // slider moves are kept even without pressing save.
        presenterFragment.saveProgressSeekBarsForStorage(searchRadiusSeekBar.getProgress(), ageRangeSeekBar.getAgeFrom(), ageRangeSeekBar.getAgeTo());
        super.onPause();
    }

    /**
     * Guards finishActivityAction: the first call finishes the activity, and any later calls do
     * nothing.
     */
    boolean goneOnce = false;
    Action finishActivityAction = new Action() {
        @Override
        public void doIt() {
            if(!goneOnce) {
                SettingsOfFindsActivity.this.finish();
                goneOnce = true;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent is ignored, and so is any result other than RESULT_OK.
        if(data != null) {
            if (requestCode == LANGUAGE_REQUEST_CODE && resultCode == RESULT_OK) {
                presenterFragment.saveLanguagesPreferencesOnStorage(SelectLanguagesActivity.getSelectedLanguagesFromResultIntent(data));
            }
            if (requestCode == GENDER_REQUEST_CODE && resultCode == RESULT_OK) {
                // The gender choice is read from the result intent with the application context
                // and then saved to storage.
                presenterFragment.saveGenderPreferencesOnStorage(SelectGenderPreferencesActivity.getSelectedLanguagesFromResultIntent(data, getApplicationContext()));
            }
        }
    }

    private void initializationComponents(){
        //Инициализация компонентов
        errorTextView = (TextView) findViewById(R.id.error_text_view);
        // The counters are cast to General2TextView but kept as plain TextView fields, since only
        // the TextView API is needed here.
        radiusCounterTextView = (General2TextView) findViewById(R.id.radius_counter);
        ageRangeCounterTextView = (General2TextView) findViewById(R.id.age_range_counter);
        mainLinearLayout = (LinearLayout) findViewById(R.id.main_layout);

        layoutLanguage = (LinearLayout) findViewById(R.id.layout_language);
        layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with the language preferences that the use case currently
                // holds, so it starts from the saved selection.
                SelectLanguagesActivity.startActivityForResult(SettingsOfFindsActivity.this, LANGUAGE_REQUEST_CODE, MApp.cnt().getSettingsOfFindsUC().getSelectLanguagesPreferences());
            }
        });

        viewGender = (LeftHeader4RightGeneral2View) findViewById(R.id.view_gender);
        viewGender.setBackgroundColor(getResources().getColor(R.color.white));
        viewGender.setTitle(R.string.sex);
        viewGender.setDataVectorCompoundDrawable(null, null, R.drawable.chevron_right, null);
        // Converts 10 dp to pixels; for example, a density of 2.0 gives 20 px of padding.
        viewGender.setDataCompoundPadding((int) (10 * getApplicationContext().getResources().getDisplayMetrics().density));
        viewGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectGenderPreferencesActivity.startActivityForResult(SettingsOfFindsActivity.this, GENDER_REQUEST_CODE, MApp.cnt().getSettingsOfFindsUC().getSelectGenderPreferences());
            }
        });

        blueButton = (BlueButton) findViewById(R.id.blue_button);
        blueButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sends the current slider values to the server and to storage; success comes back
                // through the UPDATE_SAVE_SUCCESSFULLY flag.
                presenterFragment.updateSettingsOfFindsForServerAndStorage(searchRadiusSeekBar.getProgress(), ageRangeSeekBar.getAgeFrom(), ageRangeSeekBar.getAgeTo());
            }
        });

        searchRadiusSeekBar = (SeekBar) findViewById(R.id.search_radius_seek_bar);
        searchRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Refreshes only the radius counter on every progress change, whether the user
                // moves the slider or code sets it.
                updateView(SettingsOfFindsActivityPresenterFragment.UPDATE_SEARCH_RADIUS_COUNTER);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ageRangeSeekBar = (SeekBarWithTwoSliders) findViewById(R.id.age_range_seek_bar);
        ageRangeSeekBar.setSlidersTouchListener(new SeekBarWithTwoSliders.SlidersTouchListener() {
            @Override
            public void slidersTouch() {
                // While a thumb is touched, only the age counter is redrawn; the range is saved to
                // storage when the thumbs are released.
                updateView(SettingsOfFindsActivityPresenterFragment.UPDATE_AGE_RANGE_COUNTER);
            }

            @Override
            public void slidersDeTouch() {
                presenterFragment.saveAgeRangeOnStorage(ageRangeSeekBar.getAgeFrom(), ageRangeSeekBar.getAgeTo());
            }
        });

        progressFrame = (ProgressFrame) findViewById(R.id.progress_frame);

        // Wraps the finish action so the presenter can close this activity after a successful
        // save.
        saveSuccessfully = new SaveSuccessfully();
        saveSuccessfully.finishActivityAction = finishActivityAction;
    }

    //Действие закрытия активити после успешного сохранения
    static class SaveSuccessfully{
        Action finishActivityAction;
    }

}
