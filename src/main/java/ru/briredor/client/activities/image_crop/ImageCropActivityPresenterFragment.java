/*
 * Keeps the crop screen's state and runs its two background jobs: fetching the temp file path for
 * the crop view, and saving the cropped bitmap. Each task shows progress on the main thread, does
 * its work off it, then records either the result or the error message and asks the activity to
 * redraw through updateViewIfPossible. The activity then calls the update methods, which copy
 * these fields into the views it passes in. A successful save raises isSaveSuccessfully, which
 * updateSaveSuccessfully consumes once to finish the activity.
 */
package ru.briredor.client.activities.image_crop;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.app.MApp;
import ru.briredor.client.tools.views.crop.ImageCropViewLayout;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class ImageCropActivityPresenterFragment extends PresenterFragmentForActivity<ImageCropActivity> {

    /**
     * Distinct bits so that flags can be OR-ed together; -1 has all bits set and matches every
     * test.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_CROP = 1;
    public static long UPDATE_PROGRESS = 2;
    public static long UPDATE_ERROR = 4;
    public static long UPDATE_SUCCESSFULLY = 8;


    /**
     * Empty means no path has been loaded yet, and updateCrop then leaves the crop view untouched.
     */
    private String filePath = "";
    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    private boolean isSaveSuccessfully = false;
    private String errorText;


    public void showCropScreen() {
        new ShowCropScreenAsyncTask().execute();
    }

    public void saveCropImage(Bitmap cropImage) {
        new SaveCropImageAsyncTask().execute(cropImage);
    }


    public void updateCrop(ImageCropViewLayout imageCropViewLayout) {
        if (!filePath.isEmpty()) {
            imageCropViewLayout.setData(filePath);
        }
    }

    public void updateProgress(ProgressFrame progressFrame) {
        if (isShowProgressFrame) {
            progressFrame.setVisibility(View.VISIBLE);
        } else {
            progressFrame.setVisibility(View.GONE);
        }
    }

    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView) {
        if (isShowErrorMessage) {
            // The error replaces the whole main layout rather than sitting beside it.
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        } else {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            // Text is cleared so a stale message does not show if the error view is made visible
            // again.
            errorTextView.setText(null);
        }
    }

    public void updateSaveSuccessfully(ImageCropActivity.SaveSuccessfully saveSuccessfully) {
        if (isSaveSuccessfully) {
            saveSuccessfully.finishActivityForResultAction.doIt();
        }
        // Cleared after firing so a later full redraw, such as the one in onResume, does not
        // trigger the finish again.
        isSaveSuccessfully = false;
    }



    public class ShowCropScreenAsyncTask extends AsyncTask<Void, Void, ExceptionResult<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, so the progress frame
            // shows right away.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }


        @Override
        protected ExceptionResult<String> doInBackground(Void... voids) {
            ExceptionResult exceptionResult;
            try {
                // Runs on a background thread; only UCException is wrapped into the result, and
                // any other exception is not caught here.
                String filePath = MApp.cnt().getCropUC().getTempFileName();
                exceptionResult = new ExceptionResult<>(filePath, null);
            } catch (UCException e) {
                exceptionResult = new ExceptionResult<>(null, e);
            }
            return exceptionResult;
        }

        @Override
        protected void onPostExecute(ExceptionResult<String> exceptionResult) {
            super.onPostExecute(exceptionResult);
            isShowProgressFrame = false;

            // On error filePath keeps its previous value, so updateCrop does not load anything
            // new.
            if (exceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = exceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                filePath = exceptionResult.getData();
            }
            // A full redraw hides progress and shows either the error text or the loaded crop in
            // one pass.
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public class SaveCropImageAsyncTask extends AsyncTask<Bitmap, Void, ExceptionResult<Void>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }


        @Override
        protected ExceptionResult<Void> doInBackground(Bitmap... bitmap) {
            ExceptionResult exceptionResult;
            try {
                // Only the first bitmap passed to execute is saved; the Void result is null, so
                // success is marked only by the absence of an error.
                Void data = MApp.cnt().getCropUC().saveCropImage(bitmap[0]);
                exceptionResult = new ExceptionResult<>(data, null);
            }catch (UCException e){
                exceptionResult = new ExceptionResult<>(null, e);
            }
            return exceptionResult;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> exceptionResult) {
            super.onPostExecute(exceptionResult);
            isShowProgressFrame = false;

            if(exceptionResult.getError() != null) {
                isShowErrorMessage = true;
                errorText = exceptionResult.getError().getMessage();
            } else {
                isShowErrorMessage = false;
                // Leaves the flag for updateSaveSuccessfully, which runs through the UPDATE_ALL
                // redraw below.
                isSaveSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
