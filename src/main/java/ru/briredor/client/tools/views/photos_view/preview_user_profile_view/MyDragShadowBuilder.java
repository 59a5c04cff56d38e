/*
 * Builds the drag shadow for an avatar: the shadow is half the view's width and height, shows the
 * view's current drawable scaled into that area, and has the area filled by a PathFactory path
 * erased from it by a DST_OUT paint.
 */
package ru.briredor.client.tools.views.photos_view.preview_user_profile_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import ru.briredor.client.tools.draw.PathFactory;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;

public class MyDragShadowBuilder extends View.DragShadowBuilder {

    private Drawable shadow;
    private Paint clipPaint;
    private Path cropCornersPath;

    public MyDragShadowBuilder(RoundingAllCornersInTheImageView v) {
        super(v);
        shadow = v.getDrawable();

        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever this paint draws, so filling the path clears
        // that part of the shadow; of the white colour only its full alpha matters.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

    }

    @Override
    public void onProvideShadowMetrics (Point size, Point touch) {

        int width = getView().getWidth();
        int height = getView().getHeight();
        // Scaled for the half-size shadow: a 200 by 300 view gives a 100 by 150 shadow and a
        // radius of 30, which is 0.3 of the shadow's shorter side, the same ratio the image view
        // uses at full size.
        float cornerRadius = (float) (Math.min(width, height) * 0.15);

        size.set(width / 2, height / 2);
        // A quarter of the view size is the centre of the half-size shadow, so the finger sits in
        // its middle.
        touch.set(width / 4, height / 4);

        // Built here because the framework asks for metrics before it calls onDrawShadow, which
        // reads this path.
        cropCornersPath = PathFactory.createClearRoundRectFromRectPath(width / 2,
                height / 2, cornerRadius);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // The drawable belongs to the view, so its bounds are put back once the shadow is drawn.
        Rect viewBounds = shadow.copyBounds();
        shadow.setBounds(0, 0, getView().getWidth() / 2, getView().getHeight() / 2);
        shadow.draw(canvas);
        shadow.setBounds(viewBounds);
        canvas.drawPath(cropCornersPath, clipPaint);
    }
}
