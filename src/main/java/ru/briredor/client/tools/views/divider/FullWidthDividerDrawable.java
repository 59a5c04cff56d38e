/*
 * Draws a divider that fills its whole bounds with one antialiased light grey rectangle, and
 * reports a height of pxToDp(1) truncated to int.
 */
package ru.briredor.client.tools.views.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import ru.briredor.client.R;
import ru.ixtalia.uitools.drawable.ManualDrawable;

public class FullWidthDividerDrawable extends ManualDrawable {

    private Paint p = new Paint();

    public FullWidthDividerDrawable(Context appContext) {
        super(appContext);
        p.setColor(appContext.getResources().getColor(R.color.mbc_grey_light));
        p.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(getBoundsF(), p);
    }

    @Override
    public int getIntrinsicHeight() {
        // Truncating to int can give 0, so Math.max keeps the divider at least 1 pixel tall.
        return Math.max(1, (int) pxToDp(1));
    }
}
