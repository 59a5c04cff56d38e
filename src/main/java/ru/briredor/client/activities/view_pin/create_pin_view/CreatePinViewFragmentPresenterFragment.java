/*
 * Keeps the state of the pin-creation screen and copies it onto views on request. Actions call the
 * use case from MApp.cnt().getCreatePinViewUC(), and the slow ones run inside AsyncTasks that
 * share one order: set the progress flag and ask for a progress refresh, run the use case in the
 * background with any UCException wrapped in an ExceptionResult, then clear progress, store the
 * error text or the new data, and ask for a refresh with a mask of UPDATE flags. The update
 * methods read these fields, and the two success flags are one-shot signals that those methods
 * consume.
 */
package ru.briredor.client.activities.view_pin.create_pin_view;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ru.briredor.client.activities.view_pin.create_pin_view.views.EditPhotosViewForPins;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.pins.CreatePin;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.fragment.PresenterFragmentForAnotherFragment;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class CreatePinViewFragmentPresenterFragment extends PresenterFragmentForAnotherFragment {

    /**
     * Each flag is a distinct power of two, so masks combine by bitwise OR, e.g. UPDATE_PROGRESS |
     * UPDATE_ERROR = 12; UPDATE_ALL is -1, which in two's complement has every bit set and so
     * includes every flag.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_PHOTOS_VIEW = 1;
    public static long UPDATE_MESSAGE = 2;
    public static long UPDATE_PROGRESS = 4;
    public static long UPDATE_ERROR = 8;
    public static long UPDATE_SAVE_SUCCESSFULLY = 16;
    public static long UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY = 32;

    /**
     * Set by a task on success and reset by the matching update method right after use, so one
     * success fires its action once.
     */
    boolean saveSuccessfully = false;
    boolean saveTempFileSuccessfully = false;

    /**
     * Current draft; each use-case call that returns a CreatePin replaces it, and it stays null
     * until the first such call succeeds.
     */
    private CreatePin createPin;
    private boolean isShowProgressFrame = false;
    /**
     * Goes back to false only when one of the four tasks succeeds; downloadPinForStorage and
     * removePhoto never clear it.
     */
    private boolean isShowErrorMessage = false;
    private String errorText;


    // ##################################################  IMPLEMENTATION START ###################################################################  //

    public void downloadPinForStorage() {
        try {
            // Runs on the calling thread. A success stores the draft without asking for a refresh,
            // while a failure keeps the old draft and asks for every flag.
            createPin = MApp.cnt().getCreatePinViewUC().saveCoordinateForStorage();
        } catch (UCException e) {
            isShowErrorMessage = true;
            errorText = "WTF for geolocation";
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public void addPinForServer(String message) {
        new AddPinForServerAsyncTask().execute(message);
    }

    public boolean canWeAddMorePhotos() {
        // A null list counts as room to add; 4 paths gives true and 5 gives false. createPin must
        // already be set.
        return (createPin.getPhotosPath() == null || createPin.getPhotosPath().size() < 5);
    }

    public void removePhoto(String filePath) throws UCException {
        // If the use case throws, nothing is stored and the exception goes to the caller. On
        // success the mask is 1 | 8 | 4 = 13.
        createPin = MApp.cnt().getCreatePinViewUC().removePhotoOfStorage(filePath);
        updateViewIfPossible(UPDATE_PHOTOS_VIEW | UPDATE_ERROR | UPDATE_PROGRESS);
    }

    public File getPlaceForCameraPhoto() throws UCException {
        return MApp.cnt().getCreatePinViewUC().getTempPlaceForCameraPhoto();
    }

    public void saveTempFileFromGalery(Uri imageUri) {
        // Only writes a temp file and leaves the draft alone; success raises
        // saveTempFileSuccessfully so that updateSaveTempFileSuccessfully can open cropping.
        new SaveTempFileFromGaleryAsyncTask().execute(imageUri);
    }

    public void saveCropImageFromStorage() {
        // The cropped image reaches the draft when the task replaces createPin with the use case's
        // result.
        new SaveCropImageFromStorageAsyncTask().execute();
    }

    public void saveTempFileFromCamera() {
        new SaveTempFileFromCameraAsyncTask().execute();
    }

    // ###################################################  UPDATE-МЕТОДЫ ###################################################  //

    //изменение дизайна внутри макета, связанного с фотографиями
    public void updatePhotosView(ImageView makePhoto, EditPhotosViewForPins editPhotosView) {
        // With no draft or no path list nothing changes, so the views keep their previous state.
        if (createPin != null
                && createPin.getPhotosPath() != null
            ) {
            // An empty list shows only the make-photo image. Otherwise the edit row replaces it
            // with a photo size of 80 by 80, which the photo holders multiply by screen density.
            if (createPin.getPhotosPath().isEmpty()) {
                makePhoto.setVisibility(View.VISIBLE);
                editPhotosView.setVisibility(View.GONE);
            } else {
                makePhoto.setVisibility(View.GONE);
                editPhotosView.setVisibility(View.VISIBLE);
                editPhotosView.setDataAndPhotoParams(createPin.getPhotosPath(), 80, 80);
            }
        }
    }


    public void updateMessage(EditText editTextPinMessage) {
        // A null message leaves the field's current text as it is rather than clearing it.
        if (createPin != null && createPin.getMessage() != null)
            editTextPinMessage.setText(createPin.getMessage());
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        // The error replaces the whole main layout. On the other path the text is set to null so
        // an old message does not linger.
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

    public void updateSaveSuccessfully(CreatePinViewFragment.SaveSuccessfully saveSuccessfully) {
        // The flag is reset whether or not it was set, so the close action runs once per success.
        if (this.saveSuccessfully) saveSuccessfully.closeCreatePinViewAction.doIt();
        this.saveSuccessfully = false;
    }

    public void updateSaveTempFileSuccessfully(CreatePinViewFragment.SaveTempFileSuccessfully saveTempFileSuccessfully) {
        if (this.saveTempFileSuccessfully) saveTempFileSuccessfully.goToCropActivity.doIt();
        this.saveTempFileSuccessfully = false;
    }

    // ###################################################  ASYNC TASK СПИСОК ###################################################  //

    public class AddPinForServerAsyncTask extends AsyncTask<String, Void, ExceptionResult<CreatePin>> {

        // ################ BEFORE START DOWNLOADING ###############  //
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress Dialog for User Interaction
            isShowProgressFrame = true;
            // onPreExecute runs on the main thread before doInBackground, so the progress request
            // comes before the upload starts.
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        // ################ DOING BACKGROUND PROCESS ###############  //
        @Override
        protected ExceptionResult<CreatePin> doInBackground(String... message) {
            ExceptionResult<CreatePin> result;
            // Runs off the main thread. UCException is returned inside ExceptionResult instead of
            // thrown, so onPostExecute, back on the main thread, chooses what to show.
            try {
                CreatePin createPin = MApp.cnt().getCreatePinViewUC().addPinForServer(message[0]);
                result = new ExceptionResult<>(createPin, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        // ################ AFTER FINISH DOWNLOADING ###############  //
        @Override
        protected void onPostExecute(ExceptionResult<CreatePin> result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog after loading is done
            isShowProgressFrame = false;
            // Success clears any earlier error, stores the returned draft and raises
            // saveSuccessfully. UPDATE_ALL includes UPDATE_SAVE_SUCCESSFULLY, so that signal goes
            // out in the same refresh. On failure the draft stays as it was.
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                createPin = result.getData();
                saveSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public class SaveTempFileFromGaleryAsyncTask extends AsyncTask<Uri, Void, ExceptionResult<Void>> {

        // ################ BEFORE START DOWNLOADING ###############  //
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress Dialog for User Interaction
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        // ################ DOING BACKGROUND PROCESS ###############  //
        @Override
        protected ExceptionResult<Void> doInBackground(Uri... uri) {
            ExceptionResult<Void> result;
            try {
                // The use case returns Void, so the data is always null and only the error
                // matters.
                Void aVoid = MApp.cnt().getCreatePinViewUC().saveTempFileFromGalery(uri[0]);
                result = new ExceptionResult<>(aVoid, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        // ################ AFTER FINISH DOWNLOADING ###############  //
        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog after loading is done
            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                saveTempFileSuccessfully = true;
            }
            // Mask 4 | 8 | 32 = 44 covers progress, error and the temp-file signal; the photo row
            // is skipped because the draft did not change.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY);
        }
    }

    public class SaveCropImageFromStorageAsyncTask extends AsyncTask<Void, Void, ExceptionResult<CreatePin>> {

        // ################ BEFORE START DOWNLOADING ###############  //
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress Dialog for User Interaction
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        // ################ DOING BACKGROUND PROCESS ###############  //
        @Override
        protected ExceptionResult<CreatePin> doInBackground(Void... voids) {
            ExceptionResult<CreatePin> result;
            try {
                CreatePin createPin = MApp.cnt().getCreatePinViewUC().saveCropImageFromStorage();
                result = new ExceptionResult<>(createPin, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        // ################ AFTER FINISH DOWNLOADING ###############  //
        @Override
        protected void onPostExecute(ExceptionResult<CreatePin> result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog after loading is done
            isShowProgressFrame = false;
            // On failure the old draft is kept; the mask 4 | 8 | 1 = 13 refreshes progress, error
            // and the photo row.
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                createPin = result.getData();
            }
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_PHOTOS_VIEW);
        }
    }

    public class SaveTempFileFromCameraAsyncTask extends AsyncTask<Void, Void, ExceptionResult<Void>> {

        // ################ BEFORE START DOWNLOADING ###############  //
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress Dialog for User Interaction
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        // ################ DOING BACKGROUND PROCESS ###############  //
        @Override
        protected ExceptionResult<Void> doInBackground(Void... voids) {
            ExceptionResult<Void> result;
            try {
                // Same as the gallery task, but the use case takes no input.
                Void aVoid = MApp.cnt().getCreatePinViewUC().saveTempFileFromCamera();
                result = new ExceptionResult<>(aVoid, null);
            } catch (UCException e) {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        // ################ AFTER FINISH DOWNLOADING ###############  //
        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog after loading is done
            isShowProgressFrame = false;
            if (result.getError() != null) {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                saveTempFileSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY);
        }
    }

}
