/*
 * Holds the state of the cafe profile screen and runs its background work: downloading the profile
 * and adding a promo action from storage. Each AsyncTask sets the progress flag before it starts
 * and calls a use case off the main thread. When it finishes, it stores either the data or the
 * error message in fields and passes bit flags to updateViewIfPossible. The update methods read
 * those fields to set the visibility and content of the views the caller hands in. Both add
 * methods read cafeProfile, so a promo action can only be added after a profile has been
 * downloaded.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.Cafe;
import ru.briredor.client.entities.cafes.CafeNetwork;
import ru.briredor.client.entities.cafes.CafeProfile;
import ru.briredor.client.entities.cafes.promo_action.CafePromoAction;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.tools.views.photos_view.PhotosView;
import ru.briredor.client.tools.views.photos_view.cafe_action.PromoActionViewPagerLayout;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class CafeProfileActivityPresenterFragment extends PresenterFragmentForActivity<CafeProfileActivity> {

    /**
     * Bit flags for updateViewIfPossible. Each is a distinct power of two, so they can be combined
     * with |. UPDATE_ALL is -1, which has every bit set in two's complement, so masking it against
     * any flag gives a nonzero result.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_CAFE_LOGOS = 1;
    public static long UPDATE_CAFE_DESCRIPTION = 2;
    public static long UPDATE_MENU = 4;
    public static long UPDATE_ACTIONS = 8;
    public static long UPDATE_PROGRESS = 16;
    public static long UPDATE_ERROR = 32;
    public static long UPDATE_ALERT = 64;
    public static long UPDATE_ADD_SUCCESSFULLY = 128;

    /**
     * Null until a download succeeds. Every update method that reads it does nothing while it is
     * null, and getLogo returns null.
     */
    private CafeProfile cafeProfile; //Профиль кафе
    private boolean isShowProgressFrame = false;//Показываем фрейм загрузки, которая перекрывает все окно и положитилное окно анимации
    private String errorText;//Текст ошибки
    /**
     * Starts true, so until a download succeeds updateError hides the main layout and shows the
     * error view. That view shows errorText, which stays null until a failure sets it.
     */
    private boolean isShowErrorMessage = true;//Показываем сообщение об ошибки

    /**
     * Set to true only by a successful add-with-alert task. It is cleared by a failed add or
     * through isShowAlertView.
     */
    private boolean isShowAlertView = false;

    /**
     * One-shot flag: it is set only after the add-without-alert task succeeds and is cleared by
     * updateAddSuccessfully once it has run the back action.
     */
    boolean addSuccessfully = false;

    //Скачать профиль из сети
    public void downloadCafeProfile(long cafeId)
    {
        // Each call starts a new task, and whichever task finishes replaces cafeProfile or the
        // error fields with its own outcome.
        new DownloadCafeProfileAsyncTask().execute(cafeId);
    }

    //Показать ли фрейм "Спасибо за заказ"
    public void isShowAlertView(boolean isShowAlertView)
    {
        this.isShowAlertView = isShowAlertView;
        updateViewIfPossible(UPDATE_ALERT);
    }

    //Получить логотип кафе
    public String getLogo()
    {
        return (cafeProfile != null)? cafeProfile.getCafe().getLogo() : null;
    }


    //Добавить промо-акцию из хранилища с показом поля "Спасибо за заказ"
    public void addPromoActionFromStorageWithAlert(CafePromoAction cafePromoAction)
    {
        // Precondition: cafeProfile must already be downloaded. It is dereferenced here, so
        // calling this before a successful download throws NullPointerException. The arguments go
        // in the order network, cafe, action, and doInBackground casts them back by that position.
        new AddPromoActionFromStorageWithAlertAsyncTask().execute(cafeProfile.getCafeNetwork(), cafeProfile.getCafe(), cafePromoAction);
    }

    //Добавить промо-акцию из хранилища без показа поля "Спасибо за заказ"
    public void addPromoActionFromStorageWithoutAlert(CafePromoAction cafePromoAction)
    {
        // Has the same precondition and argument order as the alert variant; only the handling on
        // completion differs.
        new AddPromoActionFromStorageWithoutAlertAsyncTask().execute(cafeProfile.getCafeNetwork(), cafeProfile.getCafe(), cafePromoAction);
    }






    //Обновить логотипы кафе
    public void updateCafeLogos(PhotosView photosView)
    {
        if (cafeProfile != null) photosView.setImages(cafeProfile.getCafe().getCafeImages(), false);
    }

    //Обновить описание кафе
    public void updateCafeDescription(TextView textViewName, TextView textViewDistance, TextView textViewAddress, TextView textViewWorkTime)
    {
        if (cafeProfile != null)
        {
            textViewName.setText(cafeProfile.getCafe().getCafeNetworkName());
            textViewDistance.setText(cafeProfile.getCafe().getDistance());
            textViewAddress.setText(cafeProfile.getCafe().getAddress());
            textViewWorkTime.setText(cafeProfile.getCafe().getWorkTime());
        }
    }

    //Обновить меню кафе
    public void updateMenu(LinearLayout layoutMenu)
    {
        if (cafeProfile != null)
        {
            // Only visibility is decided here; no product data is passed to the layout.
            if (cafeProfile.getContentProducts().isShowProduct())
            {
                layoutMenu.setVisibility(View.VISIBLE);

            }
            else layoutMenu.setVisibility(View.GONE);
        }
    }

    //Обновить promo-акции от кафе
    public void updateActions(PromoActionViewPagerLayout actionView)
    {
        if (cafeProfile != null)
        {
            if (cafeProfile.getContentCafePromoActions().isShowPromoActions())
            {
                actionView.setVisibility(View.VISIBLE);
                // The list is handed to the view only when it is shown. When hidden, the view
                // keeps whatever data it had before.
                actionView.setData(cafeProfile.getContentCafePromoActions().getCafePromoActions());
            }
            else actionView.setVisibility(View.GONE);
        }
    }

    //Обновить progress frame, в котором отображается загрузка на весь экран с возможностью анимации
    public void updateProgress(ProgressFrame progressFrame)
    {
        if (isShowProgressFrame) progressFrame.setVisibility(View.VISIBLE);
        else progressFrame.setVisibility(View.GONE);
    }

    //Обновить сообщение об ошибке
    public void updateError(LinearLayout mainLinearLayout, TextView errorTextView)
    {
        if (isShowErrorMessage)
        {
            mainLinearLayout.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(errorText);
        }
        else
        {
            mainLinearLayout.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
            // Clearing the text means a stale message cannot reappear when the error view is shown
            // again before errorText is reassigned.
            errorTextView.setText(null);
        }
    }

    //Обновить фрейм "Спасибо за заказ"
    public void updateAlertView(AlertView alertView)
    {
        if (isShowAlertView) alertView.setVisibility(View.VISIBLE);
        else alertView.setVisibility(View.GONE);
    }

    //После успешного добавления выполнить действие "назад" и сбросить признак
    public void updateAddSuccessfully(CafeProfileActivity.AddSuccessfully addSuccessfully)
    {
        // Runs the back action only if the last add without alert succeeded. It then always resets
        // the flag, so the same success cannot trigger it again on a later update.
        if (this.addSuccessfully) addSuccessfully.onBackPressedAction.doIt();
        this.addSuccessfully = false;
    }






    //Скачать профиль кафе
    public class DownloadCafeProfileAsyncTask extends AsyncTask<Long , Void,
            ExceptionResult<CafeProfile>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the progress frame is
            // requested before the network call begins.
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<CafeProfile> doInBackground(Long... id)
        {
            ExceptionResult<CafeProfile> result;
            try
            {
                // Runs on a background thread. Only UCException becomes an error result; any other
                // exception is not caught here.
                CafeProfile cafeProfile = MApp.cnt().getCafeProfileUC().downloadCafeProfile(id[0]);
                result = new ExceptionResult<>(cafeProfile, null);
            }
            catch (UCException e)
            {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<CafeProfile> result)
        {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            // On error the previous cafeProfile is kept and only the message is replaced, so a
            // failed reload still leaves the old data in the fields.
            if (result.getError() != null)
            {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            }
            else
            {
                isShowErrorMessage = false;
                cafeProfile = result.getData();
            }
            // Uses UPDATE_ALL because the profile-dependent parts and the progress and error state
            // may all have changed.
            updateViewIfPossible(UPDATE_ALL);
        }
    }


    //Добавить промо-акцию из хранилища с показом поля "Спасибо за заказ"
    public class AddPromoActionFromStorageWithAlertAsyncTask extends AsyncTask<Object , Void,
            ExceptionResult<Void>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Object... params)
        {
            ExceptionResult<Void> result;
            try
            {
                // The casts rely on the positional order set in
                // addPromoActionFromStorageWithAlert. The returned Void can only be null, so the
                // result carries nothing but the error, if any.
                Void voidObj = MApp.cnt().getCafeProfileUC().addPromoActionFromStorage((CafeNetwork)params[0], (Cafe)params[1], (CafePromoAction)params[2]);
                result = new ExceptionResult<>(voidObj, null);
            }
            catch (UCException e)
            {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result)
        {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            if (result.getError() != null)
            {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
                // A failed add also hides the thank-you frame, so it never appears together with
                // the error message from this task.
                isShowAlertView = false;
            }
            else
            {
                isShowAlertView = true;
                isShowErrorMessage = false;
            }
            // 16 | 32 | 64 = 112, so only progress, error and alert are refreshed; an add does not
            // change the profile itself.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_ALERT);
        }
    }

    //Добавить promo-акцию из хранилища без показа поля "Спасибо за заказ"
    public class AddPromoActionFromStorageWithoutAlertAsyncTask extends AsyncTask<Object , Void,
            ExceptionResult<Void>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<Void> doInBackground(Object... params)
        {
            ExceptionResult<Void> result;
            try
            {
                Void voidObj = MApp.cnt().getCafeProfileUC().addPromoActionFromStorage((CafeNetwork)params[0], (Cafe)params[1], (CafePromoAction)params[2]);
                result = new ExceptionResult<>(voidObj, null);
            }
            catch (UCException e)
            {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<Void> result)
        {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            if (result.getError() != null)
            {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            }
            else
            {
                isShowErrorMessage = false;
                // Consumed by updateAddSuccessfully when UPDATE_ADD_SUCCESSFULLY below reaches the
                // activity.
                addSuccessfully = true;
            }
            // 16 | 32 | 128 = 176. UPDATE_ALERT is not included, so the thank-you frame is left as
            // it was.
            updateViewIfPossible(UPDATE_PROGRESS | UPDATE_ERROR | UPDATE_ADD_SUCCESSFULLY);
        }
    }
}
