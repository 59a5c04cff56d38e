package ru.ixtalia.uitools.progress_frame;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Индикатор загрузки поверх экрана: крутящийся ProgressBar по центру на полупрозрачном фоне,
 * который не пропускает касания к экрану под ним.
 */
public class ProgressFrame extends FrameLayout {

    public ProgressFrame(Context context) {
        this(context, null);
    }

    public ProgressFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.argb(64, 0, 0, 0));
        setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
