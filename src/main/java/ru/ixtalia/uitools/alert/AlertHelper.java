/*
 * Builds and shows each AlertDialog in one call and returns nothing, so callers learn the outcome
 * only through the OnClickListener or callback interfaces, which run on a button or item click.
 */
package ru.ixtalia.uitools.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import ru.ixtalia.uitools.R;

/**
 * Одноразовые диалоги: сообщение, выбор из списка, да/нет.
 */
public final class AlertHelper {

    private AlertHelper() {
    }

    public interface YesNoCallback {
        void yesClicked();

        void noClicked();
    }

    /**
     * Lets callers that only care about yes implement yesClicked alone; no then does nothing.
     */
    public static abstract class YesNoDefaultCallback implements YesNoCallback {
        @Override
        public void noClicked() {
        }
    }

    public interface ChoiceAlertCallback {
        void itemClicked(int index);
    }

    public static void alert(Context context, @StringRes int message) {
        alert(context, context.getString(message));
    }

    public static void alert(Context context, String message) {
        // The cast selects the (Context, String, OnClickListener) overload; a bare null would be
        // ambiguous with alert(Context, String, String).
        alert(context, message, (DialogInterface.OnClickListener) null);
    }

    public static void alert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void alert(Context context, String message, DialogInterface.OnClickListener onOk) {
        // Cancelable only when there is no listener: with onOk set, back or an outside tap cannot
        // close the dialog without running it.
        new AlertDialog.Builder(context).setMessage(message).setCancelable(onOk == null)
                .setPositiveButton(android.R.string.ok, onOk).show();
    }

    public static void choiceAlert(Context context, @StringRes int title, @ArrayRes int items,
                                   final ChoiceAlertCallback callback) {
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped item in the string-array resource.
                        callback.itemClicked(which);
                    }
                }).show();
    }

    public static void yesNoAlert(Context context, @StringRes int message, YesNoCallback callback) {
        // Not cancelable, so the dialog goes away only through yes or no and one callback method
        // runs.
        yesNoDialog(context, context.getString(message), callback).setCancelable(false).show();
    }

    /**
     * Диалог можно закрыть, не ответив: тогда не вызывается ни один из методов callback.
     */
    public static void optionalYesNoAlert(Context context, String message, YesNoCallback callback) {
        yesNoDialog(context, message, callback).show();
    }

    /**
     * Returns the builder unshown so each caller sets cancelability before calling show.
     */
    private static AlertDialog.Builder yesNoDialog(Context context, String message, final YesNoCallback callback) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.yesClicked();
                    }
                })
                .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.noClicked();
                    }
                });
    }
}
