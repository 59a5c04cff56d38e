/*
 * Supplies the fixed choices for SelectGenderActivity: Male and then Female, each titled with a
 * localized string and passed straight to the adapter.
 */
package ru.briredor.client.activities._shared.select_gender;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Gender;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class SelectGenderActivityPresenterFragment extends PresenterFragmentForActivity<SelectGenderActivity> {

    /**
     * Every bit is set, so any flag tested against this value matches.
     */
    public static long UPDATE_ALL = -1;

    public void init(GendersAdapter gendersAdapter) {

        List<GenderListItem> data = new ArrayList<>(2);

        data.add(new GenderListItem(Gender.Male,    MApp.getApp().getString(R.string.gender_male_full)));
        data.add(new GenderListItem(Gender.Female,  MApp.getApp().getString(R.string.gender_female_full)));

        gendersAdapter.setData(data);
    }


    /**
     * Pairs the value returned to the caller with the text shown in its row.
     */
    static class GenderListItem {

        public final Gender gender;

        public final String title;

        public GenderListItem(Gender gender, String title) {
            this.gender = gender;
            this.title = title;
        }
    }
}
