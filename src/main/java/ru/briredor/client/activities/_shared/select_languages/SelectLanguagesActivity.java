/*
 * Lets the user pick any number of languages and returns their ids to the caller. A caller starts
 * it through startActivityForResult with the ids already chosen and reads the answer with
 * getSelectedLanguagesFromResultIntent; both directions carry the ids as a long array extra. The
 * presenter fragment holds the checked state and the adapter only displays it. A tap goes from
 * adapter to activity to presenter, which asks for a view update that pushes its list back into
 * the adapter.
 */
package ru.briredor.client.activities._shared.select_languages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities.base.ToolBarActivity;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.uitools.presenter.activity.ActivityPresenterFactory;

public class SelectLanguagesActivity extends ToolBarActivity {

    private static final String SELECTED_LANGUAGES_INPUT_EXTRA = "SELECTED_LANGUAGES_INPUT_EXTRA";
    private static final String SELECTED_LANGUAGES_OUTPUT_EXTRA = "SELECTED_LANGUAGES_OUTPUT_EXTRA";

    private RecyclerView recyclerView;
    private LanguagesAdapter languagesAdapter;

    private SelectLanguagesActivityPresenterFragment presenterFragment;

    public static void startActivityForResult(Activity src, int requestCode, List<Long> selectedLanguages) {
        Intent i = new Intent(src, SelectLanguagesActivity.class);
        // The ids travel as a long array because an Intent extra can hold long[] but not
        // List<Long>.
        i.putExtra(SELECTED_LANGUAGES_INPUT_EXTRA, ArrayHelper.toArray(selectedLanguages));
        src.startActivityForResult(i, requestCode);
    }

    public static List<Long> getSelectedLanguagesFromResultIntent(Intent data) {
        return ArrayHelper.toList(data.getLongArrayExtra(SELECTED_LANGUAGES_OUTPUT_EXTRA));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_languages_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        languagesAdapter = new LanguagesAdapter(this);
        recyclerView.setAdapter(languagesAdapter);

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSaveClicked();
            }
        });

        // The presenter has to be attached and initialised before updateView hands its list to the
        // adapter, and the adapter has to exist by then too.
        presenterFragment = ActivityPresenterFactory.createAndAttachPresenter(this, SelectLanguagesActivityPresenterFragment.class);
        presenterFragment.initIfNeeded(ArrayHelper.toList(getIntent().getLongArrayExtra(SELECTED_LANGUAGES_INPUT_EXTRA)));
        updateView(SelectLanguagesActivityPresenterFragment.UPDATE_ALL);
    }

    private void buttonSaveClicked() {
        // Ids come out in the order of the full language list, not the order in which they were
        // tapped.
        List<Long> selectedLanguages = presenterFragment.getCheckedLanguageIds();
        Intent data = new Intent();
        data.putExtra(SELECTED_LANGUAGES_OUTPUT_EXTRA, ArrayHelper.toArray(selectedLanguages));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void updateView(long updateFlag) {
        // The flag is ignored; every update rebinds the whole list.
        presenterFragment.updateView(languagesAdapter);
    }

    public void onLanguageClicked(long languageId) {
        presenterFragment.languageClick(languageId);
    }
}
