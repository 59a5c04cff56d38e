/*
 * A horizontal row with 16-unit side padding and a 48-unit minimum height, both scaled by display
 * density. It holds two children built by subclasses: a left view sized to its content, and a
 * right view stretched over the remaining width, both vertically centred. Both factory methods run
 * from the constructor, before any subclass constructor body or field initialiser.
 */
package ru.briredor.client.tools.views.leftright;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public abstract class LeftRightView extends LinearLayout {

    public LeftRightView(Context context) {
        super(context);
        init();
    }

    public LeftRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        float dScale = getResources().getDisplayMetrics().density;
        // At density 2.0 the padding is 32 px and the minimum height 96 px. The casts truncate, so
        // density 1.33 gives 21 px padding and a 63 px minimum height.
        int p16 = (int) (16 * dScale);
        setPadding(p16, 0, p16, 0);
        int height48 = (int) (48 * dScale);
        setMinimumHeight(height48);

        View leftView = createLeftView();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        leftView.setLayoutParams(lp);
        addView(leftView);

        View rightView = createRightView();
        // Width 0 with weight 1 gives the right view whatever width the left view and the padding
        // leave free.
        lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        lp.gravity = Gravity.CENTER_VERTICAL;
        rightView.setLayoutParams(lp);
        addView(rightView);
    }

    /**
     * Called from the constructor, so implementations must not rely on subclass fields being
     * initialised yet.
     */
    protected abstract View createLeftView();

    protected abstract View createRightView();
}
