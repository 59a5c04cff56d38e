/*
 * Paints the white speech-bubble background behind the pin card: a shape with 20dp rounded corners
 * that ends 12dp above the bottom of its bounds, whose bottom-left corner sweeps down to the
 * bounds' bottom-left point. The path is rebuilt from getBounds on every draw, so it follows
 * whatever size the hosting layout gives it.
 */
package ru.briredor.client.activities.view_pin.pin_view;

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

public class PinViewDrawable extends Drawable{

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
        // Only the tail reaches into the lowest 12dp; the rest of the bubble ends at cloudBottom.
        int cloudBottom = (int) (bottom - 12f * density);
        int radius = (int) (20f * density);

        // Rounded bubble whose bottom-left corner runs down into a tail at (left, bottom)
        Path myPath = new Path();
        // Traced for bounds 0..300 by 0..200 at density 1 (radius 20, cloudBottom 188): start at
        // (0,20), curve to (20,0), across to (280,0), curve to (300,20), down to (300,168), curve
        // to (280,188), back to (20,188), curve down to the tip (0,200), then close straight up
        // the left edge.
        myPath.moveTo(left, top + radius);
        myPath.cubicTo(left, top + radius / 2, left + radius / 2, top, left + radius, top);
        myPath.lineTo(right - radius , top);
        myPath.cubicTo(right - radius / 2, top, right, top + radius / 2, right, top + radius);
        myPath.lineTo(right, cloudBottom - radius);
        myPath.cubicTo(right, cloudBottom - radius / 2, right - radius / 2, cloudBottom,
                right - radius, cloudBottom);
        myPath.lineTo(left + radius, cloudBottom);
        myPath.cubicTo(left + radius / 2, cloudBottom, left, bottom - radius / 2, left, bottom);
        myPath.close();
        canvas.drawPath(myPath, paint);
    }

    @Override
    public void setAlpha(int i) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        // Translucent because the pixels outside the rounded corners and beside the tail are left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
