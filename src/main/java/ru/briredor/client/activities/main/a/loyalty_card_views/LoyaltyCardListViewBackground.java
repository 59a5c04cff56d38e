/*
 * Draws a card background: the downloaded image, enlarged until it covers the whole bounds, with a
 * translucent dark rounded rectangle on top and a white rounded border. Sizes come from screen
 * density, so the corner radius and the border are each 15dp. setAlpha and setColorFilter are
 * ignored, and the drawable always reports itself as translucent.
 */
package ru.briredor.client.activities.main.a.loyalty_card_views;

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

/**
 * Класс для отрисовки картинки на экране.
 * Данный класс принемает на вход скачанною картинку и обрезав его нужным образом рисует его уже на холсте.
 */
public class LoyaltyCardListViewBackground extends Drawable {
    private Drawable content;
    public LoyaltyCardListViewBackground(Drawable content) {
        this.content = content;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Density turns dp into pixels; at density 2, the 15dp border and radius are 30px.
        float dp = MApp.getApp().getResources().getDisplayMetrics().density;

        Paint paint = new Paint();
        paint.setColor(MApp.getApp().getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeWidth(15 * dp);

        Paint paintBlur = new Paint();
        paintBlur.setColor(MApp.getApp().getResources().getColor(R.color.mbc_text_1));
        paintBlur.setAntiAlias(true);
        paintBlur.setStyle( Paint.Style.FILL);
        paintBlur.setStrokeWidth(15 * dp);
        paintBlur.setAlpha(150);

        int left = getBounds().left, right = getBounds().right, top = getBounds().top, bottom = getBounds().bottom;
        int radius = (int)(15 * dp);

        Path path = new Path();
        path.moveTo(left, top + radius);
        // Each corner is a cubic curve whose control points sit half a radius from the corner,
        // which gives a rounded corner and no sharp edge.
        path.cubicTo(left, top + radius / 2, left + radius / 2, top, left + radius, top);
        path.lineTo(right - radius, top);
        path.cubicTo(right - radius / 2, top, right, top + radius / 2, right, top + radius);
        path.lineTo(right, bottom - radius);
        path.cubicTo(right, bottom - radius / 2, right - radius / 2, bottom, right - radius, bottom);
        path.lineTo(left + radius, bottom);
        path.cubicTo(left + radius / 2, bottom, left, bottom - radius / 2, left, bottom - radius);
        path.close();

        // Постепенно увеличиваем картинку, пока она не станет больше области отрисовки
        int contentWidth = content.getIntrinsicWidth();
        int contentHeight = content.getIntrinsicHeight();

        // Integer division truncates, and Math.max keeps the step at 1 or more. A 50px-wide image
        // gives 50/100 = 0, raised to 1, so the loop always makes progress.
        float onePercentContentWidth = Math.max(1, contentWidth / 100);
        float onePercentContentHeight = Math.max(1, contentHeight / 100);

        int width = right - left;
        int height = bottom - top;

        boolean cropSizeIsSuccessfully = false;

        // The loop stops only when both sides are strictly larger than the bounds. For a 200x100
        // image in 300x150 bounds, the steps are 2 and 1; after 51 steps the size is 302x151 and
        // the loop ends.
        while(cropSizeIsSuccessfully != true) {
            if(contentHeight > height && contentWidth > width) {
                cropSizeIsSuccessfully = true;
            } else {
                contentWidth = (int)(contentWidth + onePercentContentWidth);
                contentHeight = (int)(contentHeight + onePercentContentHeight);
            }
        }

        // The image is anchored at 0,0, so any extra size runs past the right and bottom edges and
        // is not centred.
        content.setBounds(0, 0, contentWidth, contentHeight);
        content.draw(canvas);

        // The translucent fill is drawn first to darken the image, then the white stroke goes on
        // top along the same path.
        canvas.drawPath(path, paintBlur);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {}
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
