/*
 * Turns each check flag into the visibility of its check image. SelectGenderPreferencesActivity
 * picks which image to update using the bit flags declared here.
 */
package ru.briredor.client.activities._shared.select_gender_preferences;

import android.view.View;
import android.widget.ImageView;

import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class SelectGenderPreferencesActivityPresenterFragment extends PresenterFragmentForActivity<SelectGenderPreferencesActivity> {

    public static long UPDATE_ALL = -1;

    public static long UPDATE_MALE = 1;

    public static long UPDATE_FEMALE = 2;

    public void updateMale(boolean isCheckedMale, ImageView maleCheck) {
        if (isCheckedMale) {
            maleCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the image but keeps its space, so the row layout does not shift when
            // it is toggled.
            maleCheck.setVisibility(View.INVISIBLE);
        }
    }

    public void updateFemale(boolean isCheckedFemale, ImageView femaleCheck) {
        if (isCheckedFemale) {
            femaleCheck.setVisibility(View.VISIBLE);
        } else {
            femaleCheck.setVisibility(View.INVISIBLE);
        }
    }
}
