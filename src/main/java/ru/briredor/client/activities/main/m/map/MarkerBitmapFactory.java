/*
 * Renders square map-marker bitmaps in layers: a lilac background, then a drawable scaled to fill
 * the square in center-crop fashion, then a white rounded border. After that, corners are erased
 * outside the rounding, and an optional star badge goes in the top-right corner. Sizes, paths,
 * paints and the star image are prepared once per instance from screen density, so each
 * createMarkerBitmap call only allocates and paints a new bitmap.
 */
package ru.briredor.client.activities.main.m.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import ru.briredor.client.R;
import ru.briredor.client.tools.draw.PathFactory;

class MarkerBitmapFactory {

    /**
     * The star image is decoded once in the constructor; each call copies it and draws the copy
     * only when hasActions is true.
     */
    private Bitmap bitmapSource;
    private Paint bgPaint;
    private Paint borderPaint;
    private Paint clipPaint;
    private Paint starPaint;
    private Path borderPath;
    private Path cropCornersPath;
    private int markerWidth;
    private int markerHeight;
    private int clipRadius;

    public MarkerBitmapFactory(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        // The marker is a 50 dp square. At density 2.0 this is 100 by 100 pixels, with a 30-pixel
        // corner radius.
        this.markerWidth = (int)(50 * scale);
        this.markerHeight = (int)(50 * scale);
        this.clipRadius = (int)(15 * scale);

        this.borderPath = PathFactory.createRoundRectPath(this.markerWidth, this.markerHeight, this.clipRadius);
        this.cropCornersPath = PathFactory.createClearRoundRectFromRectPath(this.markerWidth, this.markerHeight, this.clipRadius);

        this.bgPaint = new Paint();
        this.bgPaint.setStyle(Paint.Style.FILL);
        this.bgPaint.setColor(0xffdad9ff);
        this.bgPaint.setAntiAlias(true);

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(0xffffffff);
        this.borderPaint.setStrokeWidth(8 * scale);
        this.borderPaint.setAntiAlias(true);

        this.clipPaint = new Paint();
        this.clipPaint.setStyle(Paint.Style.FILL);
        this.clipPaint.setColor(0xffffffff);
        this.clipPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever this paint draws, so filling cropCornersPath
        // makes those areas transparent rather than white; the color only supplies coverage.
        this.clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        this.starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bitmapSource = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);
    }

    public Bitmap createMarkerBitmap(Drawable content, boolean hasActions) {
        Bitmap bmp = Bitmap.createBitmap(this.markerWidth, this.markerHeight, Bitmap.Config.ARGB_8888);

        Bitmap bitmap =  Bitmap.createBitmap(this. bitmapSource, 0, 0, bitmapSource.getWidth(), bitmapSource.getHeight());


        Canvas canvas = new Canvas(bmp);
        // The background shows wherever the content is transparent or does not reach.
        canvas.drawRect(0, 0, this.markerWidth, this.markerHeight, this.bgPaint);

        // Drawables with no intrinsic size, such as MarkerTextDrawable, report -1 for both sides.
        // That takes the else branch, the loop ends at once and both indents stay 0, so the
        // content gets the whole square.
        int w = content.getIntrinsicWidth();
        int h = content.getIntrinsicHeight();

        //region ImageView.ScaleType.CENTER_CROP requirement
        boolean calculatedSuccessfully = false;
        int leftIndent = 0;
        int topIndent = 0;
        // Shrinks the image in steps of about 1 percent of each side until its shorter side fits
        // the marker, then centers the longer side with a negative indent. Example with a
        // 100-pixel marker and a 200 by 100 image: h is already 100, so the loop stops and
        // leftIndent becomes -(200-100)/2 = -50. The bounds then run from -50 to 150, cropping 50
        // pixels off each side.
        if (w > h) {
            while ( calculatedSuccessfully != true ) {
                if ( h > this.markerHeight ) {
                    w -= Math.max(1, w / 100);
                    h -= Math.max(1, h / 100);
                } else {
                    calculatedSuccessfully = true;
                }
            }
            leftIndent = leftIndent - ((w - h) / 2);
        } else {
            while ( calculatedSuccessfully != true ) {
                if ( w > this.markerWidth ) {
                    w -= Math.max(1, w / 100);
                    h -= Math.max(1, h / 100);
                } else {
                    calculatedSuccessfully = true;
                }
            }
            topIndent = topIndent - ((h - w) / 2);
        }
        //endregion


        content.setBounds(leftIndent, topIndent, this.markerWidth - leftIndent, this.markerHeight - topIndent);
        // The bounds reach past the canvas by the same indent on both sides, so the canvas clips
        // the overflow evenly.
        content.draw(canvas);


        // The border is drawn before the corner clear, so the erase also removes any stroke pixels
        // that fall inside cropCornersPath.
        canvas.drawPath(this.borderPath, borderPaint);
        canvas.drawPath(this.cropCornersPath, this.clipPaint);

        // The star is drawn last, after the clear, so it is never erased; its right edge meets the
        // marker's right edge at the top.
        if (hasActions) {
            canvas.drawBitmap(bitmap, this.markerWidth - bitmap.getWidth(), 0, this.starPaint);
        }

        return bmp;
    }
}
