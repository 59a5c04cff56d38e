/*
 * A yes/no confirmation dialog built on AlertWrapper. Text, title and button labels are kept in
 * fields and read each time createDialog runs, so setters take effect on the next show. The button
 * labels default to the library's alert_yes and alert_no strings. Either button first reports the
 * close through the inner hide listener and then calls the optional yes/no listener.
 */
package ru.ixtalia.uitools.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ru.ixtalia.uitools.R;

public class YesNoAlertWrapper extends AlertWrapper {

    public interface YesNoClickListener {
        void onYesClick();
        void onNoClick();
    }

    /**
     * An inner, not static, class, so it can only be created through a YesNoAlertWrapper instance,
     * and both of its methods do nothing.
     */
    public class DefaultYesNoClickListener implements YesNoClickListener {
        @Override
        public void onYesClick() {}
        @Override
        public void onNoClick() {}
    }





    private Context context;

    private YesNoClickListener yesNoClickListener;

    private String title;
    private String text;
    private String buttonYesText;
    private String buttonNoText;




    public YesNoAlertWrapper(Context context) {
        this(context, null);
    }

    public YesNoAlertWrapper(Context context, String text) {
        this(context, text, null);
    }

    public YesNoAlertWrapper(Context context, String text, String title) {
        this.context = context;

        this.text = text;
        this.title = title;

        buttonYesText = context.getResources().getString(R.string.alert_yes);
        buttonNoText = context.getResources().getString(R.string.alert_no);
    }



    @Override
    protected AlertDialog createDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null title is skipped, so the dialog has no title, while null text is passed to
        // setMessage as it is.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(text);
        // Not cancelable, so the back key or a touch outside won't close it, and the two buttons
        // are the only way the user can dismiss it.
        builder.setCancelable(false);
        builder.setPositiveButton(this.buttonYesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Runs before the yes callback, so the wrapper is already marked hidden when
                // onYesClick fires.
                getInnerHideByUserListener().alertHiddenByUser();

                if (yesNoClickListener != null) {
                    yesNoClickListener.onYesClick();
                }
            }
        });
        builder.setNegativeButton(this.buttonNoText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getInnerHideByUserListener().alertHiddenByUser();

                if (yesNoClickListener != null) {
                    yesNoClickListener.onNoClick();
                }
            }
        });

        AlertDialog alert = builder.create();

        return alert;
    }


    public void setYesNoClickListener(YesNoClickListener yesNoClickListener) {
        this.yesNoClickListener = yesNoClickListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButtonYesText(String buttonYesText) {
        this.buttonYesText = buttonYesText;
    }

    public void setButtonNoText(String buttonNoText) {
        this.buttonNoText = buttonNoText;
    }
}
