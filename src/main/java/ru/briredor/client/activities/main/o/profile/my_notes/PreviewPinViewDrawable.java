/*
 * Paints a white rounded rectangle with a soft drop shadow inside its bounds. The path and paint
 * are rebuilt on every draw call.
 */
package ru.briredor.client.activities.main.o.profile.my_notes;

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

public class PreviewPinViewDrawable extends Drawable {


    @Override
    public void draw(@NonNull Canvas canvas) {


        float density = MApp.getApp().getResources().getDisplayMetrics().density;

        // The insets leave room for the shadow: 2 px on the left, right and top, and 5 px at the
        // bottom, since the shadow is offset 3 px down with a 5 px blur. With bounds 0,0,200,100
        // the card spans 2..198 horizontally and 2..95 vertically.
        int left = getBounds().left + 2;
        int right = getBounds().right - 2;
        int top = getBounds().top + 2;
        int bottom = getBounds().bottom - 5;


        // 20 dp converted to pixels and truncated. At density 2.0 the radius is 40, and the
        // integer division radius / 2 places the control points 20 px in.
        int radius = (int) (20 * density);

        Paint paint = new Paint();
        paint.setColor(MApp.getApp().getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(5.0f, 0.0f, 3.0f, MApp.getApp().getResources().getColor(R.color.mbc_text_2));


        Path path = new Path();

        // Left top corner
        path.moveTo(left, top + radius);
        // Each corner is a cubic curve from one edge to the next, with both control points half a
        // radius from the corner, which approximates a quarter circle.
        path.cubicTo(left, top + radius / 2, left + radius / 2, top, left + radius, top);

        // Right top corner
        path.lineTo(right - radius, top);
        path.cubicTo(right - radius / 2 , top, right, top + radius / 2, right, top + radius);

        // Right bottom corner
        path.lineTo(right, bottom - radius);
        path.cubicTo(right, bottom - radius / 2, right - radius / 2, bottom, right - radius, bottom);

        // Left bottom corner
        path.lineTo(left + radius, bottom);
        path.cubicTo(left + radius / 2 , bottom, left , bottom - radius / 2, left, bottom - radius);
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
        // Reported as translucent because the shadow and the rounded corners leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
