package ru.briredor.client.activities.main.a.orders.create_order.create_order_views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Фон оформленного заказа: скачанная картинка, растянутая с сохранением пропорций так, чтобы
 * закрыть всю область, и обрезанная по её краям (center crop).
 */
public class CreateOrderBackground extends Drawable {
    private Drawable content;

    public CreateOrderBackground(Drawable content) {
        this.content = content;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int contentWidth = content.getIntrinsicWidth();
        int contentHeight = content.getIntrinsicHeight();
        // The larger scale covers both sides. Example: 200x100 into 300x300 scales by 3 to 600x300.
        float scale = Math.max((float) bounds.width() / contentWidth, (float) bounds.height() / contentHeight);
        int width = Math.round(contentWidth * scale);
        int height = Math.round(contentHeight * scale);
        int left = bounds.left + (bounds.width() - width) / 2;
        int top = bounds.top + (bounds.height() - height) / 2;

        canvas.save();
        canvas.clipRect(bounds);
        content.setBounds(left, top, left + width, top + height);
        content.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
