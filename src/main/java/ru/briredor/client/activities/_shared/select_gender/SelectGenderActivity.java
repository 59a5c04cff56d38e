/*
 * Lets the user pick one gender from a list and returns it as the activity result. Callers launch
 * it with startActivityForResult and read the choice with getGenderFromActivityResult. In between,
 * onCreate wires a RecyclerView to GendersAdapter, the presenter fills the adapter, and a row tap
 * ends the activity through onGenderClicked.
 */
package ru.briredor.client.activities._shared.select_gender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ru.briredor.client.R;
import ru.briredor.client.activities.base.ToolBarActivity;
import ru.briredor.client.entities.Gender;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;

public class SelectGenderActivity extends ToolBarActivity {

    private static final String GENDER_RESULT_EXTRA_KEY = "GENDER_RESULT_EXTRA_KEY";

    private SelectGenderActivityPresenterFragment presenterFragment;
    private RecyclerView recyclerView;
    private GendersAdapter gendersAdapter;

    public static void startActivityForResult(Activity src, int requestCode) {

        Intent i = new Intent(src, SelectGenderActivity.class);
        src.startActivityForResult(i, requestCode);
    }

    /**
     * Reads the extra that onGenderClicked writes under the same key; only a RESULT_OK result from
     * this activity carries it.
     */
    public static Gender getGenderFromActivityResult(Intent data) {
        return (Gender) data.getSerializableExtra(GENDER_RESULT_EXTRA_KEY);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_gender_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        gendersAdapter = new GendersAdapter(this);
        recyclerView.setAdapter(gendersAdapter);

        // The adapter must already exist here, because init hands it the two gender rows.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, SelectGenderActivityPresenterFragment.class);
        presenterFragment.init(gendersAdapter);

        updateView(SelectGenderActivityPresenterFragment.UPDATE_ALL);
    }

    @Override
    public void updateView(long updateFlag) {

    }

    /**
     * Called by the adapter on a row tap; it sets RESULT_OK with the gender and closes at once, so
     * exactly one choice is returned.
     */
    public void onGenderClicked(Gender gender) {
        Intent data = new Intent();
        data.putExtra(GENDER_RESULT_EXTRA_KEY, gender);
        setResult(RESULT_OK, data);
        finish();
    }
}
