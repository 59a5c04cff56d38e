/*
 * Horizontal, centred row on the outlined background: a square icon followed by a header-style
 * text. Both start empty and are filled by setData from resource ids.
 */
package ru.briredor.client.tools.views.buttons;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.textview.Header4TextView;
import ru.ixtalia.uitools.resources.ResourceHelper;

/**
 * Кнопка входа в голубой рамке: иконка соцсети и текст в одну строку. Нажатие ловит весь view.
 */
public class LoginButton extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.contour_text_view);
        // 24 dp in pixels, for example 48 at density 2. The icon is then 48x48, the button at
        // least 96 high, and the gap to the text 24.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMinimumHeight(2 * size);
        icon = new ImageView(context);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(0, 0, size / 2, 0);
        addView(icon, params);
        text = new Header4TextView(context);
        // Added without params, so it takes LinearLayout's default wrap_content size.
        addView(text);
    }

    /**
     * The icon must be a vector drawable.
     */
    public void setData(@DrawableRes int icon, @StringRes int text) {
        ResourceHelper.setVectorSource(this.icon, icon);
        this.text.setText(text);
    }
}
