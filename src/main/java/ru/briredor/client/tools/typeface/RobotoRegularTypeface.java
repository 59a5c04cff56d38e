/*
 * Lazily loads Roboto Regular from the app assets on the first get call and returns that same
 * cached Typeface afterwards.
 */
package ru.briredor.client.tools.typeface;

import android.graphics.Typeface;

import ru.briredor.client.app.MApp;

public class RobotoRegularTypeface {

    private static Typeface typeface = null;

    public static Typeface get(){

        if(typeface == null){
            typeface = Typeface.createFromAsset(MApp.getApp().getAssets(), "Roboto-Regular.ttf");
        }

        return typeface;
    }
}
