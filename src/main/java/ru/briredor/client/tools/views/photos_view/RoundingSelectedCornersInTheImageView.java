/*
 * An ImageView that rounds a chosen subset of its corners. onLayout sizes a buffer to the view and
 * asks PathFactory for a corner path, with a radius of one tenth of the shorter side. onDraw
 * renders the normal image into that buffer, cuts the corners out and copies the result to the
 * screen.
 */
package ru.briredor.client.tools.views.photos_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ru.briredor.client.tools.draw.PathFactory;

/*
 * Картинка рисуется в буферный битмап, затем выбранные углы
 * вырезаются из него путём с режимом DST_OUT.
 */
public class RoundingSelectedCornersInTheImageView extends AppCompatImageView {

    private Paint clipPaint;
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Path cropCornersPath;

    /**
     * These corner flags default to all four corners and are read only in onLayout, so a setParams
     * call has effect only from the next layout.
     */
    boolean roundLeftTop = true;
    boolean roundRightTop = true;
    boolean roundRightBottom = true;
    boolean roundLeftBottom = true;

    public RoundingSelectedCornersInTheImageView(Context context) {
        super(context);
        init();
    }

    public RoundingSelectedCornersInTheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundingSelectedCornersInTheImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setScaleType(ScaleType.CENTER_CROP);
        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        // With DST_OUT, painted areas erase the pixels already in the buffer, so only the paint's
        // full alpha matters, not its white colour.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // A zero-size layout drops the buffer, and onDraw then draws nothing until a later layout
        // has a real size.
        if (width <= 0 || height <= 0) {
            bufferBitmap = null;
            return;
        }
        // Example: a 300x200 view gets a radius of 0.1 × 200 = 20 px.
        float radius = (float) (Math.min(width , height) * 0.1);
        // The buffer matches the view size and is recreated on every layout with a non-empty size.
        bufferBitmap = Bitmap.createBitmap(width ,height, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        cropCornersPath = PathFactory.createClearRoundRectFromRectPath(width, height, radius,roundLeftTop,roundRightTop,roundRightBottom,roundLeftBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bufferBitmap == null) {
            return;
        }
        // The buffer is reused between frames, so it is cleared first, or earlier pixels would
        // show through transparent parts of the image.
        bufferBitmap.eraseColor(Color.TRANSPARENT);
        // The image is drawn into the buffer, not the screen canvas, so the next step erases only
        // this view's pixels.
        super.onDraw(bufferCanvas);
        bufferCanvas.drawPath(cropCornersPath, clipPaint);
        // The buffer has the view's size, so it is copied at the origin with no paint.
        canvas.drawBitmap(bufferBitmap,0,0,null);
    }

    public void setParams(boolean roundLeftTop, boolean roundRightTop, boolean roundRightBottom, boolean roundLeftBottom){
        this.roundLeftTop = roundLeftTop;
        this.roundRightTop = roundRightTop;
        this.roundRightBottom = roundRightBottom;
        this.roundLeftBottom = roundLeftBottom;
    }
}
