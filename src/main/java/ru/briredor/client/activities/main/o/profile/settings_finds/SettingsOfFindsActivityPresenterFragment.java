/*
 * Presenter for the search-settings screen that loads, edits and saves settings through the
 * settings use case. It keeps the latest settings along with progress, error and saved flags. It
 * asks the activity to redraw chosen parts by passing bit flags to updateViewIfPossible. Both
 * AsyncTasks show the progress frame before running. When they finish, they store either the
 * returned settings or the error message and then request a full redraw. Local edits call the use
 * case synchronously and redraw only the parts they touch, and the update methods copy the stored
 * state into views that the activity passes in.
 */
package ru.briredor.client.activities.main.o.profile.settings_finds;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.SettingsOfFinds;
import ru.briredor.client.tools.views.flag_text.FlagImageView;
import ru.briredor.client.tools.views.leftright.LeftHeader4RightGeneral2View;
import ru.briredor.client.tools.views.seek_bar_with_two_sliders.SeekBarWithTwoSliders;
import ru.briredor.client.tools.views.textview.Header4TextView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class SettingsOfFindsActivityPresenterFragment extends PresenterFragmentForActivity<SettingsOfFindsActivity> {
	//region final-constants
	public static long UPDATE_ALL                      = -1l;
	/**
	 * Each flag is a distinct bit so that flags can be ORed together; for example 1<<0 | 1<<1 = 3
	 * selects both the radius seek bar and its counter.
	 */
	public static long UPDATE_SEARCH_RADIUS_SEEK_BAR   = 1l << 0;
	public static long UPDATE_SEARCH_RADIUS_COUNTER    = 1l << 1;
	public static long UPDATE_LANGUAGE                 = 1l << 2;
	public static long UPDATE_GENDER                   = 1l << 3;
	public static long UPDATE_AGE_RANGE_SEEK_BAR       = 1l << 4;
	public static long UPDATE_AGE_RANGE_COUNTER        = 1l << 5;
	public static long UPDATE_PROGRESS                 = 1l << 6;
	public static long UPDATE_ERROR                    = 1l << 7;
	public static long UPDATE_SAVE_SUCCESSFULLY        = 1l << 8;
	//endregion

	//region fields
	SettingsOfFinds settingsOfFinds;
	/**
	 * Set in both tasks' onPreExecute and cleared in onPostExecute; updateProgress reads it to
	 * show or hide the frame.
	 */
	private boolean isShowProgressFrame = false;
	/**
	 * When true, updateError hides the main layout and shows errorText instead.
	 */
	private boolean isShowErrorMessage = false;
	private String errorText;
	//endregion
	boolean saveSuccessfully = false;

	//region AsyncTasks
	public class DownloadSettingsFindsAsyncTask extends AsyncTask<Void, Void, ExceptionResult<SettingsOfFinds>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isShowProgressFrame = true;
			updateViewIfPossible(UPDATE_PROGRESS);
		}

		@Override
		protected ExceptionResult<SettingsOfFinds> doInBackground(Void... voids) {
			ExceptionResult<SettingsOfFinds> er;
			try {
				// Runs on the background thread. Only UCException is caught, so the result carries
				// either settings or an error, never both.
				SettingsOfFinds sof = MApp.cnt().getSettingsOfFindsUC().downloadSettingsFindsAndCreateEditStorage();
				er = new ExceptionResult<SettingsOfFinds>(sof, null);
			} catch (UCException ex) {
				er = new ExceptionResult<SettingsOfFinds>(null, ex);
			}
			return er;
		}

		@Override
		protected void onPostExecute(ExceptionResult<SettingsOfFinds> result) {
			super.onPostExecute(result);
			isShowProgressFrame = false;
			// On error the previously held settingsOfFinds is kept, so the views redrawn
			// afterwards still use the old data where it exists.
			if (result.getError() != null) {
				isShowErrorMessage = true;
				errorText = result.getError().getMessage();
			} else {
				isShowErrorMessage = false;
				settingsOfFinds = result.getData();
			}
			updateViewIfPossible(UPDATE_ALL);
		}
	}

	public class UpdateSettingsOfFindsForServerAndStorageAsyncTask extends AsyncTask<Object, Void, ExceptionResult<SettingsOfFinds>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isShowProgressFrame = true;
			updateViewIfPossible(UPDATE_PROGRESS);
		}

		@Override
		protected ExceptionResult<SettingsOfFinds> doInBackground(Object... param) {
			ExceptionResult<SettingsOfFinds> er;
			try {
				// The parameters are cast back in the order radius, ageFrom, ageTo;
				// updateSettingsOfFindsForServerAndStorage autoboxes its ints into Integers to
				// match these casts.
				SettingsOfFinds sof = MApp.cnt().getSettingsOfFindsUC()
						.updateSettingsOfFindsForServerAndStorage((Integer) param[0], (Integer) param[1], (Integer) param[2]);
				er = new ExceptionResult<SettingsOfFinds>(sof, null);
			} catch (UCException ex) {
				er = new ExceptionResult<SettingsOfFinds>(null, ex);
			}
			return er;
		}

		@Override
		protected void onPostExecute(ExceptionResult<SettingsOfFinds> result) {
			super.onPostExecute(result);
			isShowProgressFrame = false;
			if (result.getError() != null) {
				isShowErrorMessage = true;
				errorText = result.getError().getMessage();
			} else {
				isShowErrorMessage = false;
				// Set only after a successful server update. updateSaveSuccessfully consumes the
				// flag when the redraw reaches it.
				saveSuccessfully = true;
				settingsOfFinds = result.getData();
			}
			updateViewIfPossible(UPDATE_ALL);
		}
	}
	//endregion

	//region logic
	public void downloadSettingsFinds(){
		DownloadSettingsFindsAsyncTask downloadSettingsFindsAsyncTask = new DownloadSettingsFindsAsyncTask();
		downloadSettingsFindsAsyncTask.execute();
	}

	public void saveLanguagesPreferencesOnStorage(List<Long> selectedLanguagesFromResultIntent){
		// Runs synchronously on the calling thread and replaces the held settings with what the
		// use case returns.
		this.settingsOfFinds = MApp.cnt().getSettingsOfFindsUC().saveLanguagesPreferences(selectedLanguagesFromResultIntent);
		updateViewIfPossible(UPDATE_LANGUAGE);
	}

	public void saveProgressSeekBarsForStorage(int searchRadius, int ageFrom, int ageTo){
		this.settingsOfFinds = MApp.cnt().getSettingsOfFindsUC().saveProgressSeekBarsForStorage(searchRadius, ageFrom, ageTo);
		// Only the radius and age parts are redrawn; the language, gender, progress and error
		// views stay as they are.
		updateViewIfPossible(UPDATE_SEARCH_RADIUS_SEEK_BAR | UPDATE_SEARCH_RADIUS_COUNTER
				| UPDATE_AGE_RANGE_SEEK_BAR     | UPDATE_AGE_RANGE_COUNTER);
	}

	/**
	 * The parameter holds gender values despite its name; the use case's returned settings replace
	 * the held ones.
	 */
	public void saveGenderPreferencesOnStorage(List<Gender> selectedLanguagesFromResultIntent) {
		this.settingsOfFinds = MApp.cnt().getSettingsOfFindsUC().saveGenderPreferences(selectedLanguagesFromResultIntent);
		updateViewIfPossible(UPDATE_GENDER);
	}

	public void updateSettingsOfFindsForServerAndStorage(int searchRadius, int ageFrom, int ageTo){
		UpdateSettingsOfFindsForServerAndStorageAsyncTask updateSettingsOfFindsForServerAndStorageAsyncTask;
		updateSettingsOfFindsForServerAndStorageAsyncTask = new UpdateSettingsOfFindsForServerAndStorageAsyncTask();
		// The three ints are passed as varargs and reach doInBackground as param[0..2].
		updateSettingsOfFindsForServerAndStorageAsyncTask.execute(searchRadius, ageFrom, ageTo);
	}

	public void saveAgeRangeOnStorage(int ageFrom, int ageTo){
		// Unlike saveProgressSeekBarsForStorage, this leaves the radius views untouched.
		settingsOfFinds = MApp.cnt().getSettingsOfFindsUC().saveAgeRangeOnStorage(ageFrom, ageTo);
		updateViewIfPossible(UPDATE_AGE_RANGE_SEEK_BAR | UPDATE_AGE_RANGE_COUNTER);
	}
	//endregion

	//region Updates
	public void updateSearchRadiusSeekBar(SeekBar searchRadiusSeekBar) {
		if (settingsOfFinds != null){
			searchRadiusSeekBar.setProgress(settingsOfFinds.getRadius());
		}
	}

	public void updateSearchRadiusCounter(TextView radiusCounterTextView, SeekBar searchRadiusSeekBar) {
		// The text comes from the seek bar, not from settingsOfFinds, so it shows the slider's
		// current value: the km string, a space, then the progress number.
		String km = getContext().getResources().getString(R.string.km);
		String progress = km + " " + searchRadiusSeekBar.getProgress();
		radiusCounterTextView.setText(progress);
	}


	public void updateLanguage(LinearLayout layoutLanguage) {
		if (settingsOfFinds != null) {
			// Clearing first lets repeated redraws rebuild the row without duplicating the header,
			// the flags or the chevron.
			layoutLanguage.removeAllViews();

			//header
			Header4TextView headerTextView = new Header4TextView(getContext());
			LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			headerTextView.setLayoutParams(headerLayoutParams);
			headerTextView.setText(getContext().getResources().getString(R.string.language));

			//divide space
			Space space = new Space(getContext());
			// A zero width with weight 1 makes the space take all leftover width, pushing the
			// flags and chevron to the right edge.
			LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(0, 1, 1);
			space.setLayoutParams(spaceLayoutParams);

			//flags
			layoutLanguage.addView(headerTextView);
			layoutLanguage.addView(space);
			for (int i=0; i<settingsOfFinds.getLanguageIds().size(); i++) {
				FlagImageView flag = new FlagImageView(getContext());
				// Sizes are in dp converted to pixels by screen density; at density 2 a flag is
				// 50x36 px with a 20 px right margin.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int) (25f * getContext().getResources().getDisplayMetrics().density),
						(int) (18f * getContext().getResources().getDisplayMetrics().density));
				layoutParams.setMargins(0, 0, (int) (10f * getContext().getResources().getDisplayMetrics().density), 0);
				flag.setLayoutParams(layoutParams);
				// Glide loads each flag image asynchronously from whatever the use case returns
				// for that language id.
				Glide.with(getContext()).load(MApp.cnt().getSettingsOfFindsUC().getLanguageImageById(settingsOfFinds.getLanguageIds().get(i)))
						.centerCrop().into(flag);
				layoutLanguage.addView(flag);
			}

			//chevron
			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams comeBackParams = new LinearLayout.LayoutParams(
					(int) (10f * getContext().getResources().getDisplayMetrics().density),
					(int) (18f * getContext().getResources().getDisplayMetrics().density));
			imageView.setLayoutParams(comeBackParams);
			ResourceHelper.setVectorSource(imageView, R.drawable.chevron_right);
			layoutLanguage.addView(imageView);
		}
	}

	public void updateGender(LeftHeader4RightGeneral2View viewGender) {
		// Skipping an empty list keeps the delete below from getting a negative start index; in
		// that case the view keeps its old text.
		if (settingsOfFinds != null && settingsOfFinds.getSexPreferences().size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i=0; i<settingsOfFinds.getSexPreferences().size(); i++) {
				// Any value other than Male is shown with the female string.
				if (settingsOfFinds.getSexPreferences().get(i) == Gender.Male) {
					stringBuilder.append(getContext().getResources().getString(R.string.male)).append(", ");
				} else {
					stringBuilder.append(getContext().getResources().getString(R.string.female)).append(", ");
				}
			}
			// Strips the trailing ", ", so [Male, Female] becomes the male string, a comma and
			// space, then the female string.
			stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
			viewGender.setData(stringBuilder);
		}
	}


	public void updateAgeRangeSeekBar(SeekBarWithTwoSliders ageRangeSeekBar) {
		if (settingsOfFinds != null) {
			// The slider range is fixed at 18 to 100, and the stored ages set the two thumbs.
			ageRangeSeekBar.setData(18, 100, settingsOfFinds.getAgeFrom(), settingsOfFinds.getAgeTo());
		}
	}

	public void updateAgeRangeCounter(TextView ageRangeCounterTextView, SeekBarWithTwoSliders ageRangeSeekBar) {
		// Like the radius counter, this reads the slider's thumbs rather than the stored settings,
		// for example "25-40".
		String progress = ageRangeSeekBar.getAgeFrom() + "-" + ageRangeSeekBar.getAgeTo();
		ageRangeCounterTextView.setText(progress);
	}

	public void updateProgress(ProgressFrame progressFrame) {
		if (isShowProgressFrame) progressFrame.setVisibility(View.VISIBLE);
		else progressFrame.setVisibility(View.GONE);
	}

	public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
		if (isShowErrorMessage) {
			mainLinearLayout.setVisibility(View.GONE);
			errorTextView.setVisibility(View.VISIBLE);
			errorTextView.setText(errorText);
		} else {
			mainLinearLayout.setVisibility(View.VISIBLE);
			errorTextView.setVisibility(View.GONE);
			// Clearing the text keeps a stale message from showing if the error view is made
			// visible again.
			errorTextView.setText(null);
		}
	}

	public void updateSaveSuccessfully(final SettingsOfFindsActivity.SaveSuccessfully saveSuccessfully){
		// The activity is finished only after a successful server save; because the flag is reset
		// on every call, the action fires at most once per save.
		if (this.saveSuccessfully) {
			saveSuccessfully.finishActivityAction.doIt();
		}
		this.saveSuccessfully = false;
	}

	//endregion
}
