/*
 * Draws a light grey divider whose left edge is moved in by pxToDp(16), as used between the rows
 * of LeftPaddedDividerLinearLayout. Bounds passed to setBoundsF take the place of the ones from
 * getBoundsF when drawing.
 */
package ru.briredor.client.tools.views.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import ru.briredor.client.R;
import ru.ixtalia.uitools.drawable.ManualDrawable;

public class LeftPaddedDividerDrawable extends ManualDrawable {

    private Paint p = new Paint();

    public LeftPaddedDividerDrawable(Context appContext) {
        super(appContext);
        p.setColor(appContext.getResources().getColor(R.color.mbc_grey_light));
        p.setAntiAlias(true);
    }

    /**
     * Stays null until setBoundsF is called; once set, every later draw uses it instead of
     * getBoundsF.
     */
    private RectF boundsHack = null;
    public void setBoundsF(float left, float top, float right, float bottom) {
        boundsHack = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        RectF r = boundsHack != null ? boundsHack : getBoundsF();
        // Only the left edge is shifted; top, right and bottom come straight from the chosen
        // bounds.
        float left = r.left + pxToDp(16);
        canvas.drawRect(left, r.top, r.right, r.bottom, p);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(1, (int) pxToDp(1));
    }
}
