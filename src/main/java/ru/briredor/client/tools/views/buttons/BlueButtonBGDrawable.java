/*
 * Fills its bounds with an anti-aliased rounded rectangle in the mbc_aqua color, using pxToDp(18f)
 * for both corner radii. The paint is set up once in the constructor and reused on every draw.
 */
package ru.briredor.client.tools.views.buttons;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.ixtalia.uitools.drawable.ManualDrawable;

class BlueButtonBGDrawable extends ManualDrawable {

    private Paint paint = new Paint();

    public BlueButtonBGDrawable() {
        super(MApp.getApp());
        paint.setColor(MApp.getApp().getResources().getColor(R.color.mbc_aqua));
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(getBoundsF(), pxToDp(18f), pxToDp(18f), paint);
    }
}
