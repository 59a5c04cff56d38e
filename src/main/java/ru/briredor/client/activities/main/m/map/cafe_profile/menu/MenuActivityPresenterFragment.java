/*
 * Keeps the state of the menu screen and downloads the menu off the main thread.
 * DownloadMenuListAsyncTask shows the progress frame and fetches ProfileProducts through the menu
 * use case. It then stores either the data or the error message and asks for a full redraw with
 * UPDATE_ALL. The update methods set the views MenuActivity passes in using only these fields. The
 * two getters give the activity the loaded data for its click handlers.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.menu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.activities.main.m.map.cafe_profile.menu.view.MenuListViewLayout;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.cafes.products.Product;
import ru.briredor.client.entities.cafes.products.ProfileProducts;
import ru.briredor.client.tools.views.alert.AlertView;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.uitools.presenter.actions.ExceptionResult;
import ru.ixtalia.uitools.presenter.activity.PresenterFragmentForActivity;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class MenuActivityPresenterFragment extends PresenterFragmentForActivity<MenuActivity> {

    /**
     * Powers of two (1, 2, 4, 8) so they can be combined with |. UPDATE_ALL is -1, with every bit
     * set, so it matches each flag.
     */
    public static long UPDATE_ALL = -1;
    public static long UPDATE_MENU = 1;
    public static long UPDATE_PROGRESS = 2;
    public static long UPDATE_ERROR = 4;
    public static long UPDATE_ALERT = 8;

    /**
     * Null until a download succeeds. While it is null, updateMenu does nothing, getProductById
     * returns null and getProfileProducts returns null.
     */
    private ProfileProducts profileProducts; //Меню кафе
    private boolean isShowProgressFrame = false;//Показываем фрейм загрузки, которая перекрывает все окно и положитилное окно анимации
    private String errorText;//Текст ошибки
    /**
     * Starts false, so the main layout is visible before any download has finished.
     */
    private boolean isShowErrorMessage = false;//Показываем сообщение об ошибки

    private boolean isShowAlertView = false;

    //Показать ли фрейм "Спасибо за заказ"
    public void isShowAlertView(boolean isShowAlertView)
    {
        this.isShowAlertView = isShowAlertView;
        updateViewIfPossible(UPDATE_ALERT);
    }


    //Скачать меню из сети
    public void downloadMenu(long cafeId)
    {
        new DownloadMenuListAsyncTask().execute(cafeId);
    }

    //Получить продукт по его ИД
    public Product getProductById(long productId)
    {
        // Does a linear search of the loaded list and returns the first product with a matching
        // id. It returns null when nothing is loaded or no id matches; for example, ids 3, 7 and 9
        // with productId 5 give null.
        if (profileProducts != null)
        {
            if (!profileProducts.getProductList().isEmpty())
            {
                for (int i = 0; i < profileProducts.getProductList().size(); i++)
                {
                    if (profileProducts.getProductList().get(i).getProductId() == productId) return profileProducts.getProductList().get(i);
                }
            }
        }
        return null;
    }

    //Возврат обьект ProfileProducts
    public ProfileProducts getProfileProducts()
    {
        // Returns the field itself, so callers must handle null before the menu has loaded.
        return profileProducts;
    }

    //Обновить меню кафе
    public void updateMenu(MenuListViewLayout menuListViewLayout)
    {
        // With no data nothing is set, so the layout keeps whatever list it already had.
        if (profileProducts != null) menuListViewLayout.setMenuList(profileProducts.getProductList());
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
            errorTextView.setText(null);
        }
    }

    //Обновить фрейм "Спасибо за заказ"
    public void updateAlertView(AlertView alertView)
    {
        if (isShowAlertView) alertView.setVisibility(View.VISIBLE);
        else alertView.setVisibility(View.GONE);
    }





    //Скачать меню с сервера
    public class DownloadMenuListAsyncTask extends AsyncTask<Long , Void,
            ExceptionResult<ProfileProducts>>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isShowProgressFrame = true;
            updateViewIfPossible(UPDATE_PROGRESS);
        }

        @Override
        protected ExceptionResult<ProfileProducts> doInBackground(Long... id)
        {
            ExceptionResult<ProfileProducts> result;
            try
            {
                // Runs on a background thread. Only UCException becomes an error result; any other
                // exception is not caught here.
                ProfileProducts profileProducts = MApp.cnt().getMenuUC().downloadMenu(id[0]);
                result = new ExceptionResult<>(profileProducts, null);
            }
            catch (UCException e)
            {
                result = new ExceptionResult<>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ExceptionResult<ProfileProducts> result)
        {
            super.onPostExecute(result);
            isShowProgressFrame = false;
            // On error the earlier profileProducts is kept, so getProductById and
            // getProfileProducts keep serving the previous menu.
            if (result.getError() != null)
            {
                isShowErrorMessage = true;
                errorText = result.getError().getMessage();
            }
            else
            {
                isShowErrorMessage = false;
                profileProducts = result.getData();
            }
            // Uses UPDATE_ALL because the menu, progress and error parts may all have changed; the
            // alert is redrawn too, from its unchanged flag.
            updateViewIfPossible(UPDATE_ALL);
        }
    }
}
