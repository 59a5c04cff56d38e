/*
 * Holds the advanced-registration screen's UI state and passes the user's edits to the
 * advanced-registration use case from MApp.cnt(). Background work runs through uploadProfileAction
 * or one of three AsyncTask subclasses. Each one sets the shared progressVisible reference,
 * records an error message or a success flag, and asks for a view refresh with OR-combined update
 * flags. The activity answers through the update* methods, which copy that state into its holders.
 * updateGoFurther and updateSaveTempFileSuccessfully clear their flag after reading it, so each
 * navigation fires at most once per success.
 */
package ru.briredor.client.activities.advanced_registration;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.Language;
import ru.briredor.client.tools.GenderFormatHelper;
import ru.briredor.client.tools.error.ErrorHelper;
import ru.briredor.client.tools.views.flag_text.FlagImageView;
import ru.briredor.client.tools.views.textview.Header4TextView;
import ru.briredor.client.usecases.adv_reg.AdvancedRegistrationUC;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.action.Action1;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.primitives.BooleanReference;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;
import ru.ixtalia.uitools.presenter.ICanPublishProgress;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.actions.IndeterminateProgressExceptionResultPresenterAction;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.resources.ResourceHelper;
import ru.ixtalia.uitools.toast.ToastHelper;

public class AdvancedRegistationActivityPresenterFragment extends PresenterFragmentForActivity<AdvancedRegistrationActivity>{

    //region updateFlags
    public static  long UPDATE_ALL = -1;
    /**
     * Distinct powers of two, so they can be OR-combined: UPDATE_PROGRESS | UPDATE_ERROR is 3.
     * UPDATE_ALL is -1, which has every bit set and so covers every flag.
     */
    public static  long UPDATE_PROGRESS = 1;
    public static  long UPDATE_ERROR = 2;
    public static  long UPDATE_DATA = 4;
    public static long UPDATE_GO_FURTHER = 8;
    public static long UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY = 16;
    //endregion

    //region Actions
    public final IndeterminateProgressExceptionResultPresenterAction<Void, String, Void> uploadProfileAction = new IndeterminateProgressExceptionResultPresenterAction<Void, String, Void>(){
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackgroundWithException(Void[] params, final ICanPublishProgress<String> iCanPublishProgress) throws Exception {
            // The use case reports textual progress through this callback. Each message is handed
            // to publishProgressPlease, which feeds onPublishProgress.
            MApp.cnt().getAdvancedRegistrationUC().uploadRegistrationDetails(new Action1<String>() {
                @Override
                public void doIt(String s) {
                    iCanPublishProgress.publishProgressPlease(s);
                }
            });
            return null;
        }
        @Override
        public void onPublishProgress(String... progress){
            // Only the first string of each batch is kept, and each batch replaces the previous
            // text shown by updateProgressFrame.
            progressText = progress[0];
        }

        @Override
        public void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            Exception e = result.getError();
            if (e == null){
                errorText = null;
                // Success clears any earlier error and arms the one-shot goFurther flag, which
                // updateGoFurther later consumes.
                goFurther = true;
            }else{
                // On failure the message comes from ErrorHelper rather than the raw exception, and
                // goFurther is left unchanged.
                String errText = ErrorHelper.handleCommonExceptionAndGetMessage(MApp.getApp(), e);
                errorText = errText;
            }
        }

        @Override
        public BooleanReference getProgressVisibleReference() {
            // The same BooleanReference the AsyncTasks toggle, so one progress frame reflects
            // whichever operation is running.
            return progressVisible;
        }

        @Override
        protected long[] createUpdateFlags() {
            // Four flag sets handed to the base action. The last two request a full refresh, which
            // also covers the errorText and goFurther changes made in onPostExecute.
            return new long[]{UPDATE_PROGRESS, UPDATE_PROGRESS,UPDATE_ALL,UPDATE_ALL};
        }
    };



    //endregion

    //region private final fields
    private final BooleanReference progressVisible = new BooleanReference(false);

    //endregion

    //region non-final fields
    private String progressText;
    private String errorText;
    /**
     * One-shot: set only after a successful upload and reset by updateGoFurther.
     */
    boolean goFurther = false;
    /**
     * One-shot: set after a temp image is saved from the gallery or camera, and reset by
     * updateSaveTempFileSuccessfully.
     */
    boolean saveTempFileSuccessfully = false;

    //endregion

    //region public methods
    public void uploadProfileDetails(){
        executeAsync(uploadProfileAction);
    }

    /**
     * Only the first name is stored here, and only while its view is visible. Gender, languages
     * and birth date are stored as soon as they are picked. A failure is tracked and toasted, not
     * rethrown.
     */
    public void saveInstanceState(AdvancedRegistrationActivity.DataHolder holder){
        if (holder.viewFirstName.getVisibility() == View.VISIBLE){
            try {
                MApp.cnt().getAdvancedRegistrationUC().storeFirstName(holder.viewFirstName.getData());
            } catch (UCException e) {
                UncaughtExceptionHandler.trackImplicitly(e);
                ToastHelper.show(getActivity(), e.getMessage());
            }
        }
    }

    public void logout(){
        MApp.cnt().getLoginUC().logout();
    }

    public void saveGender(Gender g){
        try {
            MApp.cnt().getAdvancedRegistrationUC().storeGender(g);
        } catch (UCException e) {
            UncaughtExceptionHandler.trackImplicitly(e);
            ErrorHelper.commonErrorAlert(getActivity(), e);
        }
        // The refresh runs even when storing failed, so the view shows whatever the use case
        // actually holds.
        updateViewIfPossible(UPDATE_DATA);
    }

    public List<Long> getSelectedLanguageIds(){
        return MApp.cnt().getAdvancedRegistrationUC().getStoredLanguageIds();
    }

    /**
     * Same pattern as saveGender: the error is tracked and alerted, then the data views are
     * reloaded either way.
     */
    public void saveLanguages(List<Long> langIds){
        try {
            MApp.cnt().getAdvancedRegistrationUC().storeLanguages(langIds);
        } catch (UCException e) {
            UncaughtExceptionHandler.trackImplicitly(e);
            ErrorHelper.commonErrorAlert(getActivity(), e);
        }
        updateViewIfPossible(UPDATE_DATA);
    }

    public Calendar getSavedBirthDate(){
        return MApp.cnt().getAdvancedRegistrationUC().getStoredBirthDate();
    }

    public void saveBirthDate(Calendar birthDate){
        try {
            MApp.cnt().getAdvancedRegistrationUC().storeBirthDate(birthDate);
        } catch (UCException e) {
            UncaughtExceptionHandler.trackImplicitly(e);
            ErrorHelper.commonErrorAlert(getActivity(), e);
        }
        updateViewIfPossible(UPDATE_DATA);
    }

    public void saveTempFileFromGalery(Uri uri){
        // A fresh task is created per call, because an AsyncTask instance can be executed only
        // once.
        SaveTempFileFromGaleryAsyncTask saveTempFileFromGaleryAsyncTask = new SaveTempFileFromGaleryAsyncTask();
        saveTempFileFromGaleryAsyncTask.execute(uri);
    }

    /**
     * Copies the chosen gallery image to a temporary file off the main thread. On success it
     * triggers the crop step.
     */
    public class SaveTempFileFromGaleryAsyncTask extends AsyncTask<Uri, Void, ExceptionResult<Void>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown on the main thread before doInBackground starts.
            progressVisible.setValue(true);
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Uri... params) {
            ExceptionResult<Void> ret;
            try {
                Void res = MApp.cnt().getAdvancedRegistrationUC().saveTempFileFromGalery(params[0]);
                ret = new ExceptionResult<>(res, null);
            } catch (UCException e) {
                ret = new ExceptionResult<>(null, e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            progressVisible.setValue(false);
            if (result.getError() != null){
                // Uses the raw exception message, unlike the upload action, which goes through
                // ErrorHelper.
                errorText = result.getError().getMessage();
            }else{
                saveTempFileSuccessfully = true;
            }
            // Flags 1 | 2 | 16 = 19 refresh progress and error and check the crop trigger. Data is
            // not reloaded, since nothing visible has changed yet.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY);
        }
    }

    public void saveCropImageFromStorage(){
        SaveCropImageFromStorageAsyncTask saveCropImageFromStorageAsyncTask  = new SaveCropImageFromStorageAsyncTask();
        saveCropImageFromStorageAsyncTask.execute();
    }

    /**
     * Saves the cropped image. On completion it reloads data, so the new photo appears in the
     * photo editor.
     */
    public class SaveCropImageFromStorageAsyncTask extends AsyncTask<Void, Void, ExceptionResult<Void>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressVisible.setValue(true);
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Void... params) {
            ExceptionResult<Void> ret;
            try {
                Void res = MApp.cnt().getAdvancedRegistrationUC().saveCropImageFromStorage();
                ret = new ExceptionResult<>(res, null);
            } catch (UCException e) {
                ret = new ExceptionResult<>(null, e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            progressVisible.setValue(false);
            if (result.getError() != null){
                errorText = result.getError().getMessage();
            }
            // Flags 1 | 2 | 4 = 7. No success flag is set, so no further navigation follows a crop
            // save.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_DATA);
        }
    }

    public void saveTempFileFromCamera(){
        SaveTempFileFromCameraAsyncTask saveTempFileFromCameraAsyncTask = new SaveTempFileFromCameraAsyncTask();
        saveTempFileFromCameraAsyncTask.execute();
    }

    /**
     * Same flow as the gallery task, but without a URI argument: the use case works from its own
     * camera location.
     */
    public class SaveTempFileFromCameraAsyncTask extends AsyncTask<Void, Void, ExceptionResult<Void>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressVisible.setValue(true);
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Void... params) {
            ExceptionResult<Void> ret;
            try {
                Void res = MApp.cnt().getAdvancedRegistrationUC().saveTempFileFromCamera();
                ret = new ExceptionResult<>(res, null);
            } catch (UCException e) {
                ret = new ExceptionResult<>(null, e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result) {
            super.onPostExecute(result);
            progressVisible.setValue(false);
            if (result.getError() != null){
                errorText = result.getError().getMessage();
            }else{
                saveTempFileSuccessfully = true;
            }
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_SAVE_TEMP_FILE_SUCCESSFULLY);
        }
    }

    /**
     * Propagates UCException to the caller instead of handling it here.
     */
    public File getPlaceForCameraPhoto() throws UCException {
        return MApp.cnt().getAdvancedRegistrationUC().getTempPlaceForCameraPhoto();
    }

    public void removePhoto(String url) throws UCException {
        MApp.cnt().getAdvancedRegistrationUC().removePhoto(url);
        // Reached only if removal did not throw, so a failed removal leaves the view untouched.
        updateViewIfPossible(UPDATE_DATA);
    }

    public boolean canWeAddMorePhotos(){
        return MApp.cnt().getAdvancedRegistrationUC().canWeAddMorePhotos();
    }

    public void errorAlertHiddenByUser() {
        // Clearing the text makes the next updateError hide the alert instead of showing it again.
        errorText = null;
    }

    /**
     * Rebuilds the language row from scratch: a label, a stretching space, one flag per language,
     * then a chevron. With an empty list only the label, space and chevron remain.
     */
    private void createLanguage(final LinearLayout layoutLanguage, final List<Language> languages){
        layoutLanguage.removeAllViews();
        final Header4TextView textViewLang = new Header4TextView(layoutLanguage.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLang.setLayoutParams(lp);
        textViewLang.setText(layoutLanguage.getContext().getResources().getString(R.string.language));
        Space spaceLang = new Space(layoutLanguage.getContext());
        // Zero width with weight 1 makes the space take all leftover width, pushing the flags and
        // chevron to the right edge.
        spaceLang.setLayoutParams(new LinearLayout.LayoutParams(0,1,1));
        layoutLanguage.addView(textViewLang);
        layoutLanguage.addView(spaceLang);
        for (int i = 0; i < languages.size(); i++){
            FlagImageView flagImageView = new FlagImageView(layoutLanguage.getContext());
            // Sizes are in dp, converted by screen density. At density 2.0 a flag is 50×36 px with
            // a 20 px right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int)(25 * layoutLanguage.getContext().getResources().getDisplayMetrics().density),
                    (int)(18 * layoutLanguage.getContext().getResources().getDisplayMetrics().density));
            params.setMargins(0, 0, (int)(10 * layoutLanguage.getContext().getResources().getDisplayMetrics().density), 0);
            flagImageView.setLayoutParams(params);
            Glide.with(layoutLanguage.getContext())
                    .load(languages.get(i).getImage())
                    .centerCrop()
                    .into(flagImageView);
            layoutLanguage.addView(flagImageView);
        }
        ImageView imageView = new ImageView(layoutLanguage.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int)(10 * layoutLanguage.getContext().getResources().getDisplayMetrics().density), (int)(18 * layoutLanguage.getContext().getResources().getDisplayMetrics().density)));
        ResourceHelper.setVectorSource(imageView, R.drawable.chevron_right);
        layoutLanguage.addView(imageView);
    }

    public void updateProgressFrame(final AdvancedRegistrationActivity.ProgressHolder progressH) {
        progressH.progressFrame.setVisibility(progressVisible.getValue() ? View.VISIBLE : View.GONE);
        // The text is set even when the frame is hidden, so it may show stale text until the next
        // progress message.
        progressH.textProgress.setText(progressText);
    }

    public void updateError(AdvancedRegistrationActivity.ErrorHolder errorH){
        errorH.errorAlert.setText(errorText);
        // Visibility follows errorText being null, so setting errorText and refreshing is enough
        // to show or hide the alert.
        errorH.errorAlert.setVisible(errorText != null);
    }

    public void updateData(AdvancedRegistrationActivity.DataHolder dataH){
        try {
            // Reads a fresh view model from the use case on every data refresh, rather than
            // caching it here.
            AdvancedRegistrationUC.AdvancedRegistationVM vm = MApp.cnt().getAdvancedRegistrationUC().getAdvancedRegistrationData();
            dataH.viewFirstName.setData(vm.firstName);
            if (vm.birthDate != null){
                // The pattern gives the day without a leading zero, the full month name and a
                // four-digit year, in the device's formatting.
                dataH.viewBirthDate.setData(CalendarHelper.format(vm.birthDate, "d MMMM yyyy"));
            }else{
                // An empty string clears any date shown before, rather than keeping the old value.
                dataH.viewBirthDate.setData("");
            }
            dataH.viewGender.setData(GenderFormatHelper.formatOrEmptyIfNull(vm.gender));
            createLanguage(dataH.layoutLanguage, vm.languages);
            // Photos are laid out with 180 by 180 parameters.
            dataH.editPhotosView.setDataAndPhotoParams(vm.avatars, 180, 180);
        } catch (UCException e) {
            // On failure only a toast is shown; any fields set before the exception keep their new
            // values.
            ToastHelper.show(getActivity(), e.getMessage());
        }
    }

    public void updateGoFurther(AdvancedRegistrationActivity.GoFurtherHolder goFurtherH){
        if (goFurther){
            goFurtherH.goToDownloadProfileActivityAction.doIt();
        }
        // Cleared unconditionally, so a later full refresh does not navigate a second time.
        goFurther = false;
    }

    public void updateSaveTempFileSuccessfully(AdvancedRegistrationActivity.SaveTempFileSuccessfully saveTempFileSuccessfullyH){
        if (saveTempFileSuccessfully){
            saveTempFileSuccessfullyH.goToCropActivity.doIt();
        }
        // Cleared unconditionally, so the crop screen opens only once per successful temp-file
        // save.
        saveTempFileSuccessfully = false;
    }
    //endregion
}
