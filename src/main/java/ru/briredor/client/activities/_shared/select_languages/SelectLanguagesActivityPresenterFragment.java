/*
 * Keeps the checked state of every language for the selection screen. initIfNeeded builds one item
 * per language from the full list, marking those whose id is in the given selection. languageClick
 * flips one item and asks for a view update, and getCheckedLanguageIds collects the result.
 */
package ru.briredor.client.activities._shared.select_languages;

import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Language;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;

public class SelectLanguagesActivityPresenterFragment extends PresenterFragmentForActivity<SelectLanguagesActivity> {

    /**
     * Passed as the update flag; the activity's updateView ignores its value.
     */
    public static long UPDATE_ALL = -1;

    List<LanguageListItem> data;

    public void initIfNeeded(List<Long> selectedLanguages) {
        // The list is built only while it is still null, so a later call keeps the existing check
        // states and ignores its argument.
        if (data == null) {
            List<Language> allLanguages = MApp.cnt().getSelectLanguagesUC().getAllLanguages();
            data = new ArrayList<>(allLanguages.size());
            for (Language language : allLanguages) {
                // Example: with selection [2, 5] and languages with ids 1, 2 and 3, only the item
                // with id 2 starts checked, and id 5 has no effect.
                data.add(new LanguageListItem(language, selectedLanguages.contains(language.getId())));
            }
        }
    }

    public void languageClick(long languageId) {
        LanguageListItem item = null;
        // Takes the first item whose language id matches.
        for (LanguageListItem languageListItem : data) {
            if (languageListItem.language.getId() == languageId) {
                item = languageListItem;
                break;
            }
        }
        item.isChecked = !item.isChecked;
        updateViewIfPossible(UPDATE_ALL);
    }

    public List<Long> getCheckedLanguageIds() {
        List<Long> res = new ArrayList<>();
        for (LanguageListItem item : data) {
            if (item.isChecked) {
                res.add(item.language.getId());
            }
        }
        return res;
    }

    public void updateView(LanguagesAdapter languagesAdapter) {
        languagesAdapter.setItems(data);
    }

    public static class LanguageListItem {
        private final Language language;
        private boolean isChecked;

        public LanguageListItem(Language language, boolean isChecked) {
            this.language = language;
            this.isChecked = isChecked;
        }

        public Language getLanguage() {
            return language;
        }

        public boolean isChecked() {
            return isChecked;
        }
    }

}
