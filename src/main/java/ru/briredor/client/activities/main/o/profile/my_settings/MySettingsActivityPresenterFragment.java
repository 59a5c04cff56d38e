/*
 * Keeps the display state and loaded settings for the my-settings screen, and runs the background
 * download and the server save for it. Each AsyncTask sets the progress flag before it starts and
 * clears it when it finishes. On success it stores the returned MySettings; on failure it stores
 * the error text. Each step calls updateViewIfPossible(UPDATE_ALL), after which updateActivity
 * turns the flags into view visibility and switch states. The two local toggles write to storage
 * at once and refresh the view, but only after a download has filled mySettings.
 */
package ru.briredor.client.activities.main.o.profile.my_settings;

import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.profile.MySettings;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class MySettingsActivityPresenterFragment extends PresenterFragmentForActivity<MySettingsActivity>{

    // Сигнал обновления активити
    public static long UPDATE_ALL = -1;




    //Данные, которые отображает активити
    MySettings mySettings;

    //Управление отображением
    private boolean isShowProgressFrame = false;
    private boolean isShowErrorMessage = false;
    private String errorText;
    private boolean isShowActivity = false;
    /**
     * One-shot signal: set when a server save succeeds, then cleared by the next updateActivity
     * call, which closes the activity.
     */
    boolean saveSuccessfully = false;

    //Загрузка данных о моих настройках с сервера
    public class DownloadMySettingsAsyncTask extends AsyncTask<Void, Void, ExceptionResult<MySettings>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<MySettings> doInBackground(Void... params) {
            ExceptionResult<MySettings> result;
            MySettings response;
            try {
                response = MApp.cnt().getMySettingsUC().downloadMySettings();
                result = new ExceptionResult<MySettings>(response, null);
            } catch (UCException e) {
                result = new ExceptionResult<MySettings>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<MySettings> mySettingsExceptionResult) {
            super.onPostExecute(mySettingsExceptionResult);
            isShowProgressFrame = false;
            // The error and activity flags are always set as a pair, so the screen shows either
            // the error text or the settings, never both.
            if(mySettingsExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = mySettingsExceptionResult.getError().getMessage();
                isShowActivity = false;
            }else{
                isShowErrorMessage = false;
                isShowActivity = true;
                mySettings = mySettingsExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    //Загрузить данные о Моих настройках с сервера
    public void downloadMySettings(){
        DownloadMySettingsAsyncTask downloadMySettingsAsyncTask = new DownloadMySettingsAsyncTask();
        downloadMySettingsAsyncTask.execute();
    }

    //Очистка настроечного стора
    public void clearStorage(){
        MApp.cnt().getLoginUC().logout();
    }

    //Обновить данные о МоИ настройках в сторе
    public void saveShowMeInTheSearchOnStorage(boolean showMeInTheSearch){
        if(mySettings.isShowMeInTheSearch() != showMeInTheSearch){
            // The use case returns the updated settings object, and it replaces the field so the
            // switches show what storage now holds.
            mySettings = MApp.cnt().getMySettingsUC().saveShowMeInTheSearchOnStorage(showMeInTheSearch);
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public class UpdateMySettingsOnServerAndStorageAsyncTask extends AsyncTask<Void, Void, ExceptionResult<MySettings>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_ALL);
        }

        @Override
        protected ExceptionResult<MySettings> doInBackground(Void... strings) {
            ExceptionResult<MySettings> result;
            // This local shadows the field; the field is written only in onPostExecute, on the UI
            // thread, never from the background thread.
            MySettings mySettings;
            try {
                mySettings = MApp.cnt().getMySettingsUC().updateMySettingsOnServerAndStorage();
                result = new ExceptionResult<MySettings>(mySettings, null);
            } catch (UCException e) {
                result = new ExceptionResult<MySettings>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<MySettings> mySettingsExceptionResult) {
            super.onPostExecute(mySettingsExceptionResult);
            isShowProgressFrame = false;
            if(mySettingsExceptionResult.getError() != null){
                isShowErrorMessage = true;
                errorText = mySettingsExceptionResult.getError().getMessage();
                isShowActivity = false;
            }else{
                isShowErrorMessage = false;
                isShowActivity = true;
                saveSuccessfully = true;
                mySettings = mySettingsExceptionResult.getData();
            }
            updateViewIfPossible(UPDATE_ALL);
        }
    }

    public void updateMySettingsOnServerAndStorage(){
        UpdateMySettingsOnServerAndStorageAsyncTask updateMySettingsOnServerAndStorageAsyncTask = new UpdateMySettingsOnServerAndStorageAsyncTask();
        updateMySettingsOnServerAndStorageAsyncTask.execute();
    }

    public void saveMessage(boolean message){
        // Reads mySettings, so a download must have finished first; an unchanged value skips the
        // storage write and the redraw.
        if(mySettings.isMessage() != message){
            mySettings = MApp.cnt().getMySettingsUC().saveMessage(message);
            updateViewIfPossible(UPDATE_ALL);
        }
    }




    /**
     * Applies the current flags to the views passed in by the activity. The isShowActivity block
     * runs after the error block, so it has the last word on the main layout's visibility.
     */
    public void updateActivity(TextView errorTextView, ProgressFrame progressFrame, LinearLayout mainLinearLayout, SwitchCompat showMeInTheSearchSwitch, MySettingsActivity.SaveSuccessfully saveSuccessfully, SwitchCompat showMessagesSwitch){
        if(isShowProgressFrame){
            progressFrame.setVisibility(View.VISIBLE);
        }else{
            progressFrame.setVisibility(View.GONE);
        }

        if(isShowErrorMessage){
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        }else{
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            errorTextView.setText(null);
        }

        if(isShowActivity){
            mainLinearLayout.setVisibility(View.VISIBLE);
            updateSwitches(showMeInTheSearchSwitch, showMessagesSwitch);
        }else{
            mainLinearLayout.setVisibility(View.GONE);
        }

        //Если сохранение на сервер произошло успешно закрыть активиити
        if(this.saveSuccessfully){
            saveSuccessfully.finishActivityAction.doIt();
        }
        // Cleared on every call, so a single successful save closes the activity at most once,
        // even if the view updates again later.
        this.saveSuccessfully = false;
    }

    private void updateSwitches(SwitchCompat showMeInTheSearchSwitch, SwitchCompat showMessagesSwitch){
        showMeInTheSearchSwitch.setChecked(mySettings.isShowMeInTheSearch());
        showMessagesSwitch.setChecked(mySettings.isMessage());
    }
}
