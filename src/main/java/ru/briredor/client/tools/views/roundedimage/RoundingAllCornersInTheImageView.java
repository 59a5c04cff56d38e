/*
 * Image view that draws its image with a path-shaped area erased and can stroke a contour on top.
 * Each layout makes an off-screen bitmap of the view's size plus the erase and contour paths from
 * PathFactory; each draw renders the normal image into that bitmap, erases the path area with a
 * DST_OUT paint, copies the bitmap to the screen and then strokes the contour if loadWithGlide
 * asked for it.
 */
package ru.briredor.client.tools.views.roundedimage;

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
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import ru.briredor.client.R;
import ru.briredor.client.tools.draw.PathFactory;

@SuppressWarnings("unused")
public class RoundingAllCornersInTheImageView extends AppCompatImageView {

    private Paint clipPaint;
    private Path cropCornersPath;
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Drawable placeHolder;

    private float strokeWidth;
    private Paint bluePaint;
    private Path blueContourPath;
    private boolean isBlueContour;

    public RoundingAllCornersInTheImageView(Context context) {
        super(context);
        init();
    }

    public RoundingAllCornersInTheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundingAllCornersInTheImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        placeHolder = new ColorDrawable( getResources().getColor(R.color.mbc_grey_light));

        setScaleType(ImageView.ScaleType.CENTER_CROP);

        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(Color.WHITE);
        clipPaint.setAntiAlias(true);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        float density = getContext().getResources().getDisplayMetrics().density;
        // 3 dp in pixels, e.g. 6 px at density 2.
        strokeWidth = 3 * density;
        bluePaint = new Paint();
        bluePaint.setStyle(Paint.Style.STROKE);
        bluePaint.setStrokeWidth(strokeWidth);
        bluePaint.setColor(getContext().getResources().getColor(R.color.mbc_aqua));
        bluePaint.setAntiAlias(true);
    }

    public void loadWithGlide(Uri uri, boolean useCache, boolean isBlueContour)
    {
        // Set only here, so the contour stays off until a load asks for it, and each load replaces
        // the setting.
        this.isBlueContour = isBlueContour;
        DrawableRequestBuilder<Uri> req = Glide.with(getContext()).load(uri).placeholder(placeHolder);
        if (!useCache)
            req = req.signature(new StringSignature(Long.toString(System.currentTimeMillis())));

        req.into(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int width = right - left;
        final int height = bottom - top;
        // With no area there is no bitmap to make; onDraw sees the null buffer and draws nothing.
        if (width <= 0 || height <= 0) {
            bufferBitmap = null;
            return;
        }
        // For a 200 by 300 view the radius is 0.3 of 200, i.e. 60.
        final float cornerRadius = (float)(Math.min(width, height) * 0.3); //TODO to constant

        // A new ARGB_8888 buffer is made on every layout pass, 4 bytes per pixel, e.g. 240,000
        // bytes for 200 by 300.
        bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);

        cropCornersPath = PathFactory.createClearRoundRectFromRectPath(width,
                height, cornerRadius);

        blueContourPath = PathFactory.getPathRoundingSelectedCorners(
                width, height, cornerRadius, strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bufferBitmap == null) {
            return;
        }
        // Clearing first keeps the last frame's pixels from showing where the new image is
        // transparent.
        bufferBitmap.eraseColor(Color.TRANSPARENT);
        super.onDraw(bufferCanvas);
        // Erasing in the off-screen buffer limits DST_OUT to the image's own pixels, not what the
        // view's canvas already holds beneath.
        bufferCanvas.drawPath(cropCornersPath, clipPaint);
        canvas.drawBitmap(bufferBitmap, 0, 0, null);

        if (isBlueContour) {
            // Drawn on the real canvas after the copy, so the erase does not cut into the contour.
            canvas.drawPath(blueContourPath, bluePaint);
        }
    }
}
