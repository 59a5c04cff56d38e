/*
 * Horizontal, vertically centred row of a flag image and a language name, sized in dp scaled by
 * the screen density. setData starts an asynchronous Glide load of the flag and sets the name at
 * once.
 */
package ru.briredor.client.tools.views.flag_text;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.briredor.client.tools.views.textview.General2TextView;

/**
 * Флаг языка и его название в одну строку.
 */
public class FlagAndTextViewLayout extends LinearLayout {

    private FlagImageView flag;
    private TextView name;

    public FlagAndTextViewLayout(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Gaps to the next item in a row and to the row below.
        setPadding(0, 0, (int) (15 * density), (int) (5 * density));
        flag = new FlagImageView(context);
        // 25x18 dp, for example 50x36 px at density 2; the int casts drop fractional pixels.
        LayoutParams params = new LayoutParams((int) (25 * density), (int) (18 * density));
        params.setMargins(0, 0, (int) (5 * density), 0);
        addView(flag, params);
        name = new General2TextView(context);
        addView(name);
    }

    public void setData(String flagImageUrl, String languageName) {
        // Loaded asynchronously and cropped to fill the flag's bounds. A new load into the same
        // view replaces any pending one.
        Glide.with(getContext())
                .load(flagImageUrl)
                .centerCrop()
                .into(flag);
        name.setText(languageName);
    }
}
