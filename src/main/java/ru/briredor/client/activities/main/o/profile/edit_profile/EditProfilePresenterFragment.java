/*
 * Presenter state and background work for an edit-profile screen: it keeps the current UserProfile
 * plus progress, error and one-shot success flags, and runs each edit through the edit-profile use
 * case from MApp.cnt(). Most edits run in an AsyncTask that raises the progress flag on the UI
 * thread, calls the use case off it, and then stores either the returned profile or the error
 * message. Each step ends by passing a bitmask of UPDATE_ flags to updateViewIfPossible. The
 * update* methods take the caller's views as parameters and redraw them from the stored state.
 * Image capture runs in order: a temp file from gallery or camera, a crop step, then
 * saveCropImageFromStorage to add the cropped photo.
 */
package ru.briredor.client.activities.main.o.profile.edit_profile;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities._shared.edit_photos.EditPhotosView;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.PhotoDescription;
import ru.briredor.client.entities.profile.UserProfile;
import ru.briredor.client.tools.views.flag_text.FlagImageView;
import ru.briredor.client.tools.views.leftright.LeftHeader4RightGeneral2View;
import ru.briredor.client.tools.views.textview.Header4TextView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;
import ru.ixtalia.uitools.resources.ResourceHelper;

public class EditProfilePresenterFragment extends PresenterFragmentForActivity<EditProfileActivity> {

    /**
     * Bit flags combined with | to say which parts of the screen to refresh; for example
     * UPDATE_ABOUT | UPDATE_ERROR | UPDATE_PROGRESS is 2 + 128 + 64 = 194. UPDATE_ALL is -1, which
     * in two's complement has every bit set, so it contains every other flag, including both
     * save-success flags.
     */
    public static long
            UPDATE_ALL = -1,
            UPDATE_PHOTOS = 1,
            UPDATE_ABOUT = 2,
            UPDATE_COUNTER = 4,
            UPDATE_BIRTHDAY = 8,
            UPDATE_GENDER = 16,
            UPDATE_LANGUAGE = 32,
            UPDATE_PROGRESS = 64,
            UPDATE_ERROR = 128,
            UPDATE_SAVE_SUCCESSFULLY = 256,
            UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY = 512;

    /**
     * Limit shown by the "about" character counter; updateCounter subtracts the current text
     * length from it.
     */
    private final int MAX_LENGTH_CHARACTERS = 500;

    /**
     * Last profile returned by the use case; null until a download succeeds, which is why most
     * update methods check it first.
     */
    private UserProfile userProfile;
    /**
     * One progress flag shared by all the tasks below; each sets it in onPreExecute and clears it
     * in onPostExecute.
     */
    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    private String errorText;
    /**
     * One-shot signals: a task sets them on success, and the matching update method acts once and
     * resets them.
     */
    boolean saveSuccessfully = false;
    boolean saveTempFileSuccessfully = false;

    /**
     * Loads the profile and creates the edit storage; on success every part of the screen is
     * redrawn.
     */
    public void downloadProfile() {
        new DownloadProfileAsyncTask().execute();
    }


    public void saveGenderOnStorage(Gender gender) {
        new SaveGenderOnStorageAsyncTask().execute(gender);
    }

    public void saveLanguagesOnStorage(List<Long> langIds) {
        new SaveLanguagesOnStorageAsyncTask().execute(langIds);
    }

    /**
     * Arguments are packed into an Object array, so their order (text, then photo paths) must
     * match the casts in the task.
     */
    public void updateProfileOnServerAndStorage(String about, List<String> photosFilesPath) {
        new UpdateProfileOnServerAndStorageAsyncTask().execute(about, photosFilesPath);
    }

    /**
     * Runs on the calling thread, unlike the other save methods, and shows no progress frame; it
     * still refreshes the error and progress views.
     */
    public void saveAboutOnStorage(String about) {
        userProfile = MApp.cnt().getEditProfileUC().saveAboutOnStorage(about);
        updateViewIfPossible(UPDATE_ABOUT | UPDATE_ERROR | UPDATE_PROGRESS);
    }

    /**
     * Requires a loaded userProfile. With exactly one photo it shows a toast and changes nothing,
     * so the profile keeps at least one photo once it has one.
     */
    public void removePhoto(String filePath) {
        if (userProfile.getPhotoDescriptionsList().size() == 1) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.cannot_remove_last_photo), Toast.LENGTH_SHORT).show();
        } else {
            userProfile = MApp.cnt().getEditProfileUC().removePhotoOfStorage(filePath);
            updateViewIfPossible(UPDATE_PHOTOS | UPDATE_ERROR | UPDATE_PROGRESS);
        }

    }

    /**
     * True for 0 to 4 photos, false from 5 upward, which caps the profile at five.
     */
    public boolean canWeAddMorePhotos() {
        if (userProfile.getPhotoDescriptionsList().size() < 5) return true;
        else
            return false;
    }

    /**
     * Synchronous; a UCException from the use case reaches the caller unchanged.
     */
    public File getPlaceForCameraPhoto() throws UCException {
        return MApp.cnt().getEditProfileUC().getTempPlaceForCameraPhoto();
    }

    /**
     * First step of adding a gallery image; success sets saveTempFileSuccessfully, which later
     * starts the crop screen.
     */
    public void saveTempFileFromGalery(Uri imageUri) {
        new SaveTempFileFromGaleryAsyncTask().execute(imageUri);
    }

    /**
     * Called after cropping; adds the cropped image through the use case and refreshes the photo
     * list.
     */
    public void saveCropImageFromStorage() {
        new SaveCropImageFromStorageAsyncTask().execute();
    }

    /**
     * Camera counterpart of saveTempFileFromGalery, using the file from getPlaceForCameraPhoto.
     */
    public void saveTempFileFromCamera() {
        new SaveTempFileFromCameraAsyncTask().execute();
    }

    public void saveBirthDate(Calendar birthday) {
        new SaveBirthdayOnStorageAsyncTask().execute(birthday);
    }


    /**
     * Copies each photo's file path in profile order, so the view shows the photos in that order.
     */
    public void updatePhotos(EditPhotosView editPhotosView) {
        if (userProfile != null) {
            List<String> photos = new ArrayList<>();

            for (int i = 0; i < userProfile.getPhotoDescriptionsList().size(); i++) {
                photos.add(userProfile.getPhotoDescriptionsList().get(i).getFileNamePath());
            }

            // Photos are requested at a fixed 180 by 180.
            editPhotosView.setDataAndPhotoParams(photos, 180, 180);
        }
    }

    public void updateAbout(EditText editTextAbout) {
        if (userProfile != null) {
            editTextAbout.setText(userProfile.getAbout());
        }
    }

    /**
     * Shows the characters left: with 120 characters typed it shows 380. Text longer than 500
     * makes the count negative.
     */
    public void updateCounter(EditText editTextAbout, TextView counter) {
        int count;
        count = MAX_LENGTH_CHARACTERS - editTextAbout.length();

        counter.setText(String.valueOf(count));
    }

    /**
     * Formats the birthday with the pattern "d MMMM yyyy" through CalendarHelper.
     */
    public void updateBirthday(LeftHeader4RightGeneral2View viewBirthday) {
        if (userProfile != null) {
            viewBirthday.setData(CalendarHelper.format(userProfile.getBirthday(), "d MMMM yyyy"));
        }

    }

    /**
     * Any gender other than Male, including null, is shown as female.
     */
    public void updateGender(LeftHeader4RightGeneral2View viewSex) {
        if (userProfile != null) {
            if (userProfile.getGender() == Gender.Male) {
                viewSex.setData(getContext().getResources().getString(R.string.male));
            } else {
                viewSex.setData(getContext().getResources().getString(R.string.female));
            }
        }
    }

    /**
     * Rebuilds the row from scratch each call; removeAllViews keeps repeated refreshes from
     * stacking duplicate flags.
     */
    public void updateLanguage(LinearLayout layoutLanguage) {
        if (userProfile != null) {
            layoutLanguage.removeAllViews();

            Header4TextView title = new Header4TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(layoutParams);
            title.setText(getContext().getResources().getString(R.string.language));
            Space space = new Space(getContext());
            // Zero width with weight 1 lets the space take the leftover width, pushing the flags
            // and chevron to the right edge.
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, 1, 1f);
            space.setLayoutParams(spaceParams);
            layoutLanguage.addView(title);
            layoutLanguage.addView(space);

            // One flag per language id, looked up through the use case; Glide loads each image
            // into its view asynchronously.
            for (int i = 0; i < userProfile.getLangIds().size(); i++) {
                FlagImageView flagImageView = new FlagImageView(getContext());
                // Sizes are in dp converted to pixels by display density and truncated by the int
                // cast: at density 2.0 the flag is 50 by 36 px with a 20 px right margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (25 * getContext().getResources().getDisplayMetrics().density), (int) (18 * getContext().getResources().getDisplayMetrics().density));
                params.setMargins(0, 0, (int) (10 * getContext().getResources().getDisplayMetrics().density), 0);
                flagImageView.setLayoutParams(params);

                String img = MApp.cnt().getEditProfileUC().getLanguageById(userProfile.getLangIds().get(i)).getImage();
                Glide.with(getContext())
                        .load(img)
                        .centerCrop()
                        .into(flagImageView);
                layoutLanguage.addView(flagImageView);
            }

            // Chevron added last, 10 by 18 dp, after all flags.
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (10 * getContext().getResources().getDisplayMetrics().density), (int) (18 * getContext().getResources().getDisplayMetrics().density)));
            ResourceHelper.setVectorSource(imageView, R.drawable.chevron_right);

            layoutLanguage.addView(imageView);

        }
    }

    /**
     * Only reflects the shared flag; it does not track which task set it.
     */
    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) progressFrame.setVisibility(View.VISIBLE);
        else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    /**
     * An error replaces the whole main layout with the message; clearing the error restores the
     * layout and empties the text.
     */
    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        if (isShowErrorMessage) {
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }
    }

    /**
     * Finishes the activity at most once per successful save, because the flag is reset after the
     * check whether or not it was set.
     */
    public void updateSaveSuccessfully(EditProfileActivity.SaveSuccessfully saveSuccessfully) {
        if (this.saveSuccessfully)
            saveSuccessfully.finishActivityAction.doIt();
        this.saveSuccessfully = false;
    }

    /**
     * Same one-shot pattern: starts the crop screen once after a temp file was saved, then clears
     * the flag.
     */
    public void updateSaveTempFileSuccessfully(EditProfileActivity.SaveTempFileSuccessfully saveTempFileSuccessfully) {
        if (this.saveTempFileSuccessfully)
            saveTempFileSuccessfully.goToCropActivity.doIt();
        this.saveTempFileSuccessfully = false;
    }
    /**
     * Shared pattern for all tasks below: onPreExecute and onPostExecute run on the UI thread and
     * change the fields, and doInBackground only calls the use case and wraps the profile or a
     * UCException in an ExceptionResult.
     */
    public class DownloadProfileAsyncTask extends AsyncTask<Void, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown before background work starts, so the view reflects it during the
            // download.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Void... params) {
            ExceptionResult<UserProfile> result;
            try {
                UserProfile userProfile = MApp.cnt().getEditProfileUC().downloadProfileAndCreateEditStorage();
                result = new ExceptionResult<>(userProfile, null);
            } catch (UCException e) {
                // Only UCException becomes an error result; other exceptions are not caught here.
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> result) {
            super.onPostExecute(result);

            // On error userProfile keeps its old value, which may still be null; errorText is
            // whatever getMessage returns.
            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                userProfile = result.getData();
            }
            // UPDATE_ALL because the whole profile was replaced.
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Saves the chosen gender (first argument only) and refreshes just the gender row plus error
     * and progress.
     */
    public class SaveGenderOnStorageAsyncTask extends AsyncTask<Gender, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Gender... params) {
            ExceptionResult<UserProfile> result;
            try {
                UserProfile userProfile = MApp.cnt().getEditProfileUC().saveGenderOnStorage(params[0]);
                result = new ExceptionResult<>(userProfile, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                userProfile = result.getData();
            }
            // A success clears any earlier error, since isShowErrorMessage is set false before
            // this refresh.
            updateViewIfPossible(UPDATE_GENDER | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }

    /**
     * Saves the list of language ids passed as the first argument and redraws the language row.
     */
    public class SaveLanguagesOnStorageAsyncTask extends AsyncTask<List<Long>, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(List<Long>... params) {
            ExceptionResult<UserProfile> result;
            try {
                UserProfile userProfile = MApp.cnt().getEditProfileUC().saveLanguagesOnStorage(params[0]);
                result = new ExceptionResult<>(userProfile, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                userProfile = result.getData();
            }
            updateViewIfPossible(UPDATE_LANGUAGE | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }

    /**
     * Sends the about text and photo paths to the server and storage; success is the only path
     * that sets saveSuccessfully.
     */
    public class UpdateProfileOnServerAndStorageAsyncTask extends AsyncTask<Object, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Object... params) {
            ExceptionResult<UserProfile> result;
            try {
                // params[0] must be the String and params[1] the List of paths; other types fail
                // with ClassCastException in the background.
                UserProfile userProfile = MApp.cnt().getEditProfileUC().updateProfileOnServerAndStorage((String) params[0], (List<String>) params[1]);
                result = new ExceptionResult<>(userProfile, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                // Set before the refresh below so that UPDATE_ALL, which includes
                // UPDATE_SAVE_SUCCESSFULLY, lets updateSaveSuccessfully finish the activity.
                saveSuccessfully = true;
                userProfile = result.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    /**
     * Copies the gallery image at the given Uri to a temp file; the use case returns Void, so only
     * success or error matters.
     */
    public class SaveTempFileFromGaleryAsyncTask extends AsyncTask<Uri, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Uri... params) {
            ExceptionResult<Void> result;
            try {
                Void voidResult = MApp.cnt().getEditProfileUC().saveTempFileFromGalery(params[0]);
                result = new ExceptionResult<>(voidResult, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                // Read once by updateSaveTempFileSuccessfully, which opens the crop screen.
                saveTempFileSuccessfully = true;
            }
            // Includes UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY so the crop step can start in this same
            // refresh.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY);
        }
    }

    /**
     * Stores the cropped image from storage as a profile photo and receives the updated profile.
     */
    public class SaveCropImageFromStorageAsyncTask extends AsyncTask<Void, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Void... params) {
            ExceptionResult<UserProfile> result;
            try {
                UserProfile userProfile = MApp.cnt().getEditProfileUC().saveCropImageFromStorage();
                result = new ExceptionResult<>(userProfile, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                userProfile = result.getData();
            }
            // Only photos, error and progress are redrawn; other rows keep their current content.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_PHOTOS);
        }
    }

    /**
     * Saves the camera capture as the temp file; needs no argument because the location came from
     * getPlaceForCameraPhoto.
     */
    public class SaveTempFileFromCameraAsyncTask extends AsyncTask<Void, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Void... params) {
            ExceptionResult<Void> result;
            try {
                Void voidResult = MApp.cnt().getEditProfileUC().saveTempFileFromCamera();
                result = new ExceptionResult<>(voidResult, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                // Same one-shot signal as the gallery path, so both sources lead into the same
                // crop step.
                saveTempFileSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY);
        }
    }

    /**
     * Saves the Calendar passed as the first argument as the birthday and receives the updated
     * profile.
     */
    public class SaveBirthdayOnStorageAsyncTask extends AsyncTask<Calendar, Void, ExceptionResult<UserProfile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<UserProfile> doInBackground(Calendar... params) {
            ExceptionResult<UserProfile> result;
            try {
                UserProfile userProfile = MApp.cnt().getEditProfileUC().saveBirthdayOnStorage(params[0]);
                result = new ExceptionResult<>(userProfile, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<UserProfile> result) {
            super.onPostExecute(result);

            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                userProfile = result.getData();
            }
            // Only the birthday row, error and progress are refreshed after the save.
            updateViewIfPossible(UPDATE_BIRTHDAY | UPDATE_ERROR | UPDATE_PROGRESS);
        }
    }
}
