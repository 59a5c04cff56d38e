/*
 * Keeps one dialog shown or hidden according to a visible flag. setVisible(true) builds a fresh
 * dialog through createDialog, shows it and then calls afterShow, while setVisible(false)
 * dismisses the dialog and drops it. Subclasses report a dialog closed by the user through the
 * inner listener, which clears the flag and passes the event on to the listener set from outside.
 */
package ru.ixtalia.uitools.alert;

import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

@SuppressWarnings("unused")
public abstract class AlertWrapper {

    private boolean visible = false;
    private AlertDialog alertDialog = null;
    private HideByUserListener outerHideByUserListener;
    /**
     * Throws if no outer listener was set, so setHideByUserListener must be called before the user
     * can close the dialog. It only clears the flag, and the old dialog reference stays until the
     * next setVisible(true) replaces it.
     */
    private HideByUserListener innerHideByUserListener = new HideByUserListener() {
        @Override
        public void alertHiddenByUser() {
            visible = false;

            if (outerHideByUserListener == null) {

                //хорошо бы сделать отдельный класс
                throw new RuntimeException("AlertWrapper - outerHideByUserListener is null!!!!");
            }

            outerHideByUserListener.alertHiddenByUser();
        }
    };

    public void setVisible(boolean visible) {

        if (this.visible != visible) {
            this.visible = visible;

            if (visible) {
                alertDialog = createDialog();
                alertDialog.show();
                afterShow(alertDialog);
            } else {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }




    public void setHideByUserListener(HideByUserListener listener) {
        outerHideByUserListener = listener;
    }


    protected HideByUserListener getInnerHideByUserListener() {
        return innerHideByUserListener;
    }

    protected void afterShow(AlertDialog alertDialog) {}

    protected AlertDialog getAlertDialog() {
        return alertDialog;
    }

    @NonNull
    protected abstract AlertDialog createDialog();

    public interface HideByUserListener {
        void alertHiddenByUser();
    }
}
