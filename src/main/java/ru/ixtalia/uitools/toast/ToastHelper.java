/*
 * Shows the text as a short-duration Toast, one makeText call per message.
 */
package ru.ixtalia.uitools.toast;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
