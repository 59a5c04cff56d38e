/*
 * Lets the user mark genders as preferred and returns the marked set. Genders travel in both
 * directions as arrays of localized strings, not as Gender values. The static launcher converts a
 * Gender list into such an array, defineSelectGenderPreferences turns that array into two check
 * flags, row taps flip the flags, and the button converts them back out. updateView passes each
 * flag to the presenter, which shows or hides the matching check image.
 */
package ru.briredor.client.activities._shared.select_gender_preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.base.ToolBarActivity;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.tools.views.buttons.BlueButton;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class SelectGenderPreferencesActivity extends ToolBarActivity {

    private static final String SELECTED_GENDER_PREFERENCES_INPUT_EXTRA = "SELECTED_GENDER_PREFERENCES_INPUT_EXTRA";
    private static final String SELECTED_GENDER_PREFERENCES_OUTPUT_EXTRA = "SELECTED_GENDER_PREFERENCES_OUTPUT_EXTRA";

    private SelectGenderPreferencesActivityPresenterFragment presenterFragment;

    private LinearLayout maleLinearLayout;
    private ImageView maleCheck;
    /**
     * Together with isCheckedFemale, this is the whole selection state; both start false and are
     * set from the input extra.
     */
    private boolean isCheckedMale = false;

    private LinearLayout femaleLinearLayout;
    private ImageView femaleCheck;
    private boolean isCheckedFemale = false;

    private BlueButton blueButton;

    /**
     * Male maps to R.string.male and any other value to R.string.female, so [Male, Female] goes
     * out as those two strings in that order.
     */
    public static void startActivityForResult(Activity src, int requestCode, List<Gender> selectedGenderPreferences) {
        List<String> sexList = new ArrayList<>();

        for (int i = 0; i < selectedGenderPreferences.size(); i++) {
            if (selectedGenderPreferences.get(i) == Gender.Male) {
                sexList.add(src.getApplicationContext().getResources().getString(R.string.male));
            } else {
                sexList.add(src.getApplicationContext().getResources().getString(R.string.female));
            }
        }

        Intent i = new Intent(src, SelectGenderPreferencesActivity.class);
        i.putExtra(SELECTED_GENDER_PREFERENCES_INPUT_EXTRA, ArrayHelper.toArrayString(sexList));
        src.startActivityForResult(i, requestCode);
    }

    /**
     * Reverses the launcher's mapping. A string equal to R.string.male as resolved by the given
     * context becomes Male, and any other string becomes Female, so matching depends on that
     * context resolving to the same text the activity wrote.
     */
    public static List<Gender> getSelectedLanguagesFromResultIntent(Intent data, Context context) {
        List<String> stringList = ArrayHelper.toList(data.getStringArrayExtra(SELECTED_GENDER_PREFERENCES_OUTPUT_EXTRA));
        List<Gender> genderList = new ArrayList<>();

        for (int i = 0; i < stringList.size(); i++) {
            if (stringList.get(i).equals(context.getResources().getString(R.string.male))) {
                genderList.add(Gender.Male);
            } else {
                genderList.add(Gender.Female);
            }
        }

        return genderList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        maleLinearLayout = findViewById(R.id.male_linear_layout);
        maleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A checked row unchecks only while the other row is checked, so at least one
                // gender stays selected once one is; an unchecked row can always be checked.
                if (isCheckedFemale || !isCheckedMale) {
                    isCheckedMale = !isCheckedMale;
                }

                updateView(SelectGenderPreferencesActivityPresenterFragment.UPDATE_MALE);
            }
        });

        femaleLinearLayout = findViewById(R.id.female_linear_layout);
        femaleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as the male row with the roles swapped: tapping a checked female row
                // while male is unchecked leaves it checked.
                if (isCheckedMale || !isCheckedFemale) {
                    isCheckedFemale = !isCheckedFemale;
                }

                updateView(SelectGenderPreferencesActivityPresenterFragment.UPDATE_FEMALE);
            }
        });

        blueButton = findViewById(R.id.blue_button);
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Male is always added before female, so the output order does not follow the
                // input order.
                List<String> selectedGenderPreferences = new ArrayList<>();

                if (isCheckedMale) {
                    selectedGenderPreferences.add(getApplicationContext().getResources().getString(R.string.male));
                }

                if (isCheckedFemale) {
                    selectedGenderPreferences.add(getApplicationContext().getResources().getString(R.string.female));
                }

                Intent data = new Intent();
                data.putExtra(SELECTED_GENDER_PREFERENCES_OUTPUT_EXTRA, ArrayHelper.toArrayString(selectedGenderPreferences));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        maleCheck = findViewById(R.id.male_check);
        ResourceHelper.setVectorSource(maleCheck, R.drawable.check);

        femaleCheck = findViewById(R.id.female_check);
        ResourceHelper.setVectorSource(femaleCheck, R.drawable.check);

        // Must run before any updateView call, since updateView hands the flags and the check
        // images to this presenter.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, SelectGenderPreferencesActivityPresenterFragment.class);

        // Sets the flags before the first refresh so the checks reflect the caller's selection; an
        // input of just the male string shows only the male check.
        defineSelectGenderPreferences();

        updateView(SelectGenderPreferencesActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void updateView(long updateFlag) {
        // Flags are bit masks. UPDATE_MALE is 1, UPDATE_FEMALE is 2, and UPDATE_ALL is -1 with
        // every bit set, so 1 & -1 = 1 and both branches run for UPDATE_ALL.
        if ((SelectGenderPreferencesActivityPresenterFragment.UPDATE_MALE & updateFlag) != 0) {
            presenterFragment.updateMale(isCheckedMale, maleCheck);
        }
        if ((SelectGenderPreferencesActivityPresenterFragment.UPDATE_FEMALE & updateFlag) != 0) {
            presenterFragment.updateFemale(isCheckedFemale, femaleCheck);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws both checks from the flags whenever the activity comes back to the foreground.
        updateView(SelectGenderPreferencesActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_gender_preferences_activity;
    }

    private void defineSelectGenderPreferences() {
        // The array must be present, so the activity has to be started through the static launcher
        // above. A repeated entry just sets the same flag again, and an empty array leaves both
        // genders unchecked.
        String[] selectGender = getIntent().getStringArrayExtra(SELECTED_GENDER_PREFERENCES_INPUT_EXTRA);

        for (int i = 0; i < selectGender.length; i++) {
            if (selectGender[i].equals(getApplicationContext().getResources().getString(R.string.male))) {
                isCheckedMale = true;
            } else {
                isCheckedFemale = true;
            }
        }
    }
}
