/*
 * Draws a chat bubble background from the current bounds: a rounded rectangle with a small tail at
 * one bottom corner. draw stores the density and the bounds in fields, then calls one of two
 * helpers, which depend on those fields being set first. The local user's bubbles are filled aqua
 * with the tail at the bottom right. Other bubbles are filled white, get a thin outline, and have
 * the tail at the bottom left.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.message;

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

class ListViewDrawable extends Drawable {

    /**
     * Refilled on every draw call. The helpers read these fields for the shape, and read the
     * bounds directly only for the tail inset.
     */
    private float dp;

    private int left;
    private int right;
    private int top;
    private int bottom;
    private int radius;

    private boolean isMyMessage = false;

    public ListViewDrawable(boolean isMyMessage) {
        this.isMyMessage = isMyMessage;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        dp = MApp.getApp().getResources().getDisplayMetrics().density;
        left = getBounds().left;
        right = getBounds().right;
        top = getBounds().top;
        bottom = getBounds().bottom;
        // The corner radius is 15dp in pixels, 30 px at density 2. Control points use radius/2
        // with integer division, so 45 px at density 3 gives 22.
        radius = (int) (15.0f*dp);
        if (isMyMessage) {
            drawMyMessageBackground(canvas);
        } else {
            drawOtherUserMessageBackground(canvas);
        }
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
        // The body starts 12dp in from the left bound (24 px at density 2), which leaves room for
        // the tail to reach the bounds' left edge.
        int leftL = (int) (getBounds().left + 12.0f*dp);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(MApp.getApp().getResources().getColor(R.color.mbc_text_3));
        paint.setStrokeWidth(1f);

        Paint paintBackground = new Paint();
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(MApp.getApp().getResources().getColor(R.color.white));

        Path path = new Path();
        path.moveTo(leftL, top+radius);

        path.cubicTo(leftL,top+radius/2,leftL+radius/2, top, leftL+radius, top);
        path.lineTo(right-radius,top);
        path.cubicTo(right-radius/2,top,right,top+radius/2,right,top+radius);

        path.lineTo(right, bottom-radius);
        path.cubicTo(right,bottom-radius/2,right-radius/2, bottom, right-radius, bottom);
        // Runs along the bottom past the body to the bounds' left edge; the next curve rises back
        // to the body, which forms the tail.
        path.lineTo(left,bottom);

        path.cubicTo(left+radius/2,bottom,leftL,bottom-radius/2,leftL,bottom-radius);
        path.close();

        // A second path with the same geometry, used for the fill.
        Path pathBackground = new Path();
        pathBackground.moveTo(leftL, top+radius);

        pathBackground.cubicTo(leftL,top+radius/2,leftL+radius/2, top, leftL+radius, top);
        pathBackground.lineTo(right-radius,top);
        pathBackground.cubicTo(right-radius/2,top,right,top+radius/2,right,top+radius);

        pathBackground.lineTo(right, bottom-radius);
        pathBackground.cubicTo(right,bottom-radius/2,right-radius/2, bottom, right-radius, bottom);
        pathBackground.lineTo(left,bottom);

        pathBackground.cubicTo(left+radius/2,bottom,leftL,bottom-radius/2,leftL,bottom-radius);
        pathBackground.close();

        // The fill is drawn first and the 1 px outline second, so the white fill does not cover
        // the stroke.
        canvas.drawPath(pathBackground,paintBackground);
        canvas.drawPath(path,paint);
    }

    private void drawMyMessageBackground(Canvas canvas) {

        // Mirror of the other bubble: the body ends 12dp before the right bound, and the tail
        // reaches the bounds' right edge.
        int rightD = (int) (getBounds().right - 12.0f*dp);
        Paint paint = new Paint();
        paint.setColor(MApp.getApp().getResources().getColor(R.color.mbc_aqua));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        path.moveTo(left, top+radius);

        path.cubicTo(left,top+radius/2,left+radius/2, top, left+radius, top);
        path.lineTo(rightD-radius,top);
        path.cubicTo(rightD-radius/2,top,rightD,top+radius/2,rightD,top+radius);

        path.lineTo(rightD, bottom-radius);
        // Bends from the body's right side out to the bottom-right corner of the bounds, drawing
        // the tail.
        path.cubicTo(rightD,bottom-radius/2,right-radius/2, bottom, right, bottom);
        path.lineTo(left+radius,bottom);

        path.cubicTo(left+radius/2,bottom,left,bottom-radius/2,left,bottom-radius);
        path.close();

        canvas.drawPath(path, paint);
    }
}
