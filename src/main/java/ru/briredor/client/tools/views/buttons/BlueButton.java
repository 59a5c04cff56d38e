package ru.briredor.client.tools.views.buttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import ru.briredor.client.R;
import ru.briredor.client.tools.typeface.RobotoMediumTypeface;

/**
 * Кнопка на закруглённом голубом фоне с белым текстом.
 */
public class BlueButton extends AppCompatButton {

    public BlueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable has no padding of its own, so the theme's button padding stays.
        setBackgroundDrawable(new BlueButtonBGDrawable());
        setTextColor(getResources().getColor(R.color.white));
        setTypeface(RobotoMediumTypeface.get());
    }
}
