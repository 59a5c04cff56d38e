package ru.ixtalia.uitools.drawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Основа для drawable, рисуемых вручную в draw(): границы в виде RectF и перевод dp в пиксели.
 * Прозрачность и цветовой фильтр не поддерживаются.
 */
public abstract class ManualDrawable extends Drawable {

    private final float density;

    public ManualDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    protected RectF getBoundsF() {
        return new RectF(getBounds());
    }

    /**
     * Переводит dp в пиксели.
     */
    protected float pxToDp(float dp) {
        return dp * density;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
