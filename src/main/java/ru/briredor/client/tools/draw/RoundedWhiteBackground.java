/*
 * Draws a white filled rounded rectangle with a one-dp outline in a text colour. The constructor
 * converts the corner radius and stroke from dp to pixels once. Each draw copies the current
 * bounds into fields and builds the fill and outline paths from them. Alpha and colour filter
 * settings are ignored, and opacity is reported as translucent.
 */
package ru.briredor.client.tools.draw;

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

public class RoundedWhiteBackground extends Drawable {

    private int radius;
    private float dp;
    private float strokeWidth;
    private int top;
    private int left;
    private int bottom;
    private int right;

    /**
     * radius is given in dp; with density 1.5, radius 5 gives 7.5 pixels, stored as 7 by the int
     * cast, and the stroke becomes 1.5 pixels.
     */
    public RoundedWhiteBackground(int radius) {
        dp = MApp.getApp().getResources().getDisplayMetrics().density;
        strokeWidth = 1 * dp;
        this.radius = (int) (radius * dp);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Bounds are re-read on every draw, so the shape follows any resize made after
        // construction.
        left = getBounds().left;
        right = getBounds().right;
        top = getBounds().top;
        bottom = getBounds().bottom;
        drawOtherUserMessageBackground(canvas);

    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void drawOtherUserMessageBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(MApp.getApp().getResources().getColor(R.color.mbc_text_3));
        paint.setStrokeWidth(strokeWidth);

        Paint paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(MApp.getApp().getResources().getColor(R.color.white));

        // Since radius is an int, radius / 2 is integer division: a radius of 7 puts control
        // points 3 pixels from the corner, not 3.5.
        float semiStrokeWith = strokeWidth / 2;
        Path path = new Path();
        path.moveTo(right - radius, semiStrokeWith);
        path.cubicTo(right - radius / 2, semiStrokeWith, right, radius / 2, right - semiStrokeWith, radius);
        path.lineTo(right - semiStrokeWith, bottom - radius);
        path.cubicTo(right - semiStrokeWith, bottom - radius / 2, right - radius / 2, bottom, right - radius, bottom - semiStrokeWith);
        path.lineTo(radius, bottom - semiStrokeWith);
        path.cubicTo(radius / 2, bottom - semiStrokeWith, 0, bottom - radius / 2, semiStrokeWith, bottom - radius);
        path.lineTo(semiStrokeWith, radius);
        path.cubicTo(semiStrokeWith, radius / 2, radius / 2, 0, radius, semiStrokeWith);
        path.close();

        // Uses the same geometry as the outline path, kept separate for the fill.
        Path pathBackground = new Path();
        pathBackground.moveTo(right - radius, semiStrokeWith);
        pathBackground.cubicTo(right - radius / 2, semiStrokeWith, right, radius / 2, right - semiStrokeWith, radius);
        pathBackground.lineTo(right - semiStrokeWith, bottom - radius);
        pathBackground.cubicTo(right - semiStrokeWith, bottom - radius / 2, right - radius / 2, bottom, right - radius, bottom - semiStrokeWith);
        pathBackground.lineTo(radius, bottom - semiStrokeWith);
        pathBackground.cubicTo(radius / 2, bottom - semiStrokeWith, 0, bottom - radius / 2, semiStrokeWith, bottom - radius);
        pathBackground.lineTo(semiStrokeWith, radius);
        pathBackground.cubicTo(semiStrokeWith, radius / 2, radius / 2, 0, radius, semiStrokeWith);
        pathBackground.close();

        // The fill is painted first so the outline stroke lies on top of the white area.
        canvas.drawPath(pathBackground, paintBackground);
        canvas.drawPath(path, paint);
    }
}
