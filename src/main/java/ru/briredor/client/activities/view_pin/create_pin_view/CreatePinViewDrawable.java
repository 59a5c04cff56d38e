/*
 * Paints a white rounded rectangle that fills the drawable's bounds, used as the background of the
 * pin creation card. The corner radius is 20 density-independent pixels, converted to pixels with
 * the screen density. Each corner is a cubic curve, and the four straight edges join them.
 */
package ru.briredor.client.activities.view_pin.create_pin_view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;

public class CreatePinViewDrawable extends Drawable {
    @Override
    public void draw(@NonNull Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(MApp.getApp().getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        float density = MApp.getApp().getResources().getDisplayMetrics().density;

        int left = getBounds().left;
        int right = getBounds().right;
        int top = getBounds().top;
        int bottom = getBounds().bottom;
        // Truncated to an int: density 2.0 gives r = 40 px, and density 1.75 gives 35 px.
        int r = (int) (20 * density);
        Path path = new Path();
        path.moveTo(left, top + r);
        // Each corner starts r from the corner on one edge, has both control points r/2 from the
        // corner, and ends r along the next edge; with r = 35 the integer r/2 is 17.
        path.cubicTo(left, top + (r / 2), left + (r / 2), top, left + r, top);
        path.lineTo(right - r, top);
        path.cubicTo(right - (r / 2), top, right, top + (r / 2), right, top + r);
        path.lineTo(right, bottom - r);
        path.cubicTo(right, bottom - (r / 2), right - (r / 2), bottom, right - r, bottom);
        path.lineTo(left + r, bottom);
        path.cubicTo(left + (r / 2), bottom, left, bottom - (r / 2), left, bottom - r);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
