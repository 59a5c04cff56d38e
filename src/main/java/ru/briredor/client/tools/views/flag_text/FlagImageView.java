/*
 * Shows a picture loaded by Glide, with the area covered by a PathFactory path erased and a
 * 1-pixel contour stroked over it. Each layout pass sizes an offscreen bitmap to the view and
 * builds both paths from that size. Each draw then renders the image into that bitmap, clears the
 * cut-out region, copies the result to the screen and strokes the contour on top. Nothing is drawn
 * until onLayout has run with a positive width and height.
 */
package ru.briredor.client.tools.views.flag_text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import ru.briredor.client.R;
import ru.briredor.client.tools.draw.PathFactory;

public class FlagImageView extends AppCompatImageView {

    private Drawable placeHolder;
    private Paint clipPaint;
    private Paint bluePaint;
    private float strokeWidth;
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Path cropCornersPath;
    private Path blueContourPath;


    public FlagImageView(Context context) {
        super(context);
        init();
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        placeHolder = new ColorDrawable(getResources().getColor(R.color.mbc_grey_light));
        setScaleType(ScaleType.CENTER_CROP);
        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        // DST_OUT keeps destination pixels only where this paint is transparent, so filling a path
        // with it erases the image under that path; the white colour matters only for being
        // opaque.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        strokeWidth = 1;
        bluePaint = new Paint();
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(strokeWidth);
        bluePaint.setColor(getContext().getResources().getColor(R.color.mbc_text_1));
        bluePaint.setAntiAlias(true);
    }

    /**
     * When useCache is false, the signature is the current time in milliseconds, so each call gets
     * a new cache key and Glide cannot reuse a stored copy of the same Uri.
     */
    public void loadWithGlide(Uri source, boolean useCache) {
        DrawableRequestBuilder<Uri> req = Glide.with(getContext())
                .load(source)
                .placeholder(placeHolder);
        if(!useCache) {
            req = req.signature(new StringSignature(Long.toString(System.currentTimeMillis())));
        }
        req.into(this);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // The radius is 40% of the shorter side: a 100 by 60 view gives r = 24.
        float r = (float) (Math.min(width,height) * 0.4);
        if (width <= 0 || height <= 0) {
            bufferBitmap = null;
            return;
        }

        bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);

        cropCornersPath = PathFactory.createClearRoundRectFromRectPath(width, height, r);
        blueContourPath = PathFactory.getPathRoundingSelectedCorners(width, height, r, strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bufferBitmap == null) {
            return;
        }
        // The buffer is reused across frames, so it is cleared to transparent before the image is
        // drawn into it again.
        bufferBitmap.eraseColor(0);

        // The normal image drawing goes into the buffer, not the screen, so the cut-out can be
        // applied before anything is shown.
        super.onDraw(bufferCanvas);

        bufferCanvas.drawPath(cropCornersPath, clipPaint);
        canvas.drawBitmap(bufferBitmap, 0, 0, null);

        // The contour is drawn on the screen canvas after the bitmap, so the clip path never
        // erases it.
        canvas.drawPath(blueContourPath, bluePaint);
    }
}
