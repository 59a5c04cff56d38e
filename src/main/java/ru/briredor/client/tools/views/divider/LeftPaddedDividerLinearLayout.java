/*
 * LinearLayout that places a LeftPaddedDividerDrawable between its children only, not before the
 * first or after the last. Each of the three constructors applies the same setup.
 */
package ru.briredor.client.tools.views.divider;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.briredor.client.app.MApp;

public class LeftPaddedDividerLinearLayout extends LinearLayout {

    public LeftPaddedDividerLinearLayout(Context context) {
        super(context);
        init();
    }

    public LeftPaddedDividerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftPaddedDividerLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The drawable gets the application object from MApp.getApp(), not this view's own
        // context.
        this.setDividerDrawable(new LeftPaddedDividerDrawable(MApp.getApp()));
        this.setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
