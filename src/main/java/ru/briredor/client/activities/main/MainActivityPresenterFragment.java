/*
 * Presenter for MainActivity that reads and stores the M tab's default view through the
 * main-activity use case obtained from MApp, so the activity itself keeps no copy of that choice.
 */
package ru.briredor.client.activities.main;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.MDefaultFragmentSetting;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class MainActivityPresenterFragment extends PresenterFragmentForActivity<MainActivity> {

    public MDefaultFragmentSetting getMDefaultFragment() {
        return MApp.cnt().getMainActivityUC().getMDefaultFragment();
    }

    public void saveMDefaultFragment(MDefaultFragmentSetting set) {
        MApp.cnt().getMainActivityUC().storeMDefaultFragment(set);
    }
}
