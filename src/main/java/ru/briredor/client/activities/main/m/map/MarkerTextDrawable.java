/*
 * A drawable that paints a short text, such as a cluster count, centered in its bounds in Roboto
 * Medium at 17 dp in cyan. It does not report an intrinsic size, so MarkerBitmapFactory stretches
 * it over the whole marker.
 */
package ru.briredor.client.activities.main.m.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import ru.briredor.client.tools.typeface.RobotoMediumTypeface;

class MarkerTextDrawable extends Drawable {

    private TextPaint textPaint;
    private String text;

    public MarkerTextDrawable(Context c, String text) {
        this.text = text;
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        float scale = metrics.density;

        this.textPaint = new TextPaint();
        this.textPaint.setTypeface(RobotoMediumTypeface.get());
        this.textPaint.setTextSize(17 * scale);
        this.textPaint.setColor(0xff00ceec);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = this.getBounds();
        float width = b.right - b.left;
        float height = b.bottom - b.top;
        // The centers use only the bounds' size, measured from the canvas origin, which matches
        // the bounds starting at 0,0 that MarkerBitmapFactory gives it.
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs' vertical middle sits on centerY. For example, ascent -30
        // and descent 8 put the baseline 11 pixels below center.
        float textBaselineY = centerY - this.textPaint.ascent() / 2.0f - this.textPaint.descent() / 2.0f;
        canvas.drawText(this.text, centerX, textBaselineY, this.textPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0L, to = 255L) int intRange) { }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) { }

    /**
     * Only the glyphs are painted and the rest stays transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
