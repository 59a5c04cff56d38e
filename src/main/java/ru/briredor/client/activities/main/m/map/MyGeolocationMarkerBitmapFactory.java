/*
 * Draws the current-location icon on a 50 dp square bitmap: a small aqua dot, a larger light-aqua
 * disc and a thin aqua outline, all sharing one center. The radii, center and paints are fixed in
 * the constructor, so every call to createMarkerBitmap paints the same image into a new bitmap.
 */
package ru.briredor.client.activities.main.m.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import ru.briredor.client.R;

class MyGeolocationMarkerBitmapFactory {

    private int markerWidth;
    private int markerHeight;
    private float cx;
    private float cy;
    private Paint circleColor;
    private Paint contourColor;
    private Paint pointColor;
    private float circleRadius;
    private float pointRadius;

    public MyGeolocationMarkerBitmapFactory(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        this.markerWidth = (int)(50 * scale);
        this.markerHeight = (int)(50 * scale);
        // The integer division happens before the conversion to float, so an odd size drops the
        // half pixel. For example, 75 pixels at density 1.5 gives a center of 37.
        this.cx = markerWidth/2;
        this.cy = markerHeight/2;

        if (markerWidth > markerHeight) {
            // The dot radius is a tenth of the shorter side, again by integer division, so 100
            // pixels gives 10. Width and height are equal here, so both branches give the same
            // value.
            this.pointRadius = markerHeight/10;
        } else {
            this.pointRadius = markerWidth/10;
        }

        this.pointColor = new Paint();
        this.pointColor.setColor(context.getResources().getColor(R.color.mbc_aqua));
        this.pointColor.setStyle(Paint.Style.FILL);

        if (markerWidth > markerHeight) {
            // The disc radius stops 2 pixels short of the bitmap edge, leaving a margin for the
            // outline stroke; 100 pixels gives 48.
            this.circleRadius = markerHeight/2-2;
        } else {
            this.circleRadius = markerWidth/2-2;
        }
        this.circleColor = new Paint();
        this.circleColor.setColor(context.getResources().getColor(R.color.mbc_aqua_light));
        this.circleColor.setStyle(Paint.Style.FILL);

        this.contourColor = new Paint();
        this.contourColor.setColor(context.getResources().getColor(R.color.mbc_aqua));
        this.contourColor.setStrokeWidth(1 * scale);
        this.contourColor.setAntiAlias(true);
        this.contourColor.setStyle(Paint.Style.STROKE);
    }

    public Bitmap createMarkerBitmap(Drawable content) {
        Bitmap bmp = Bitmap.createBitmap(this.markerWidth, this.markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The dot is drawn first, then the filled disc and its outline over it, all at the same
        // center.
        canvas.drawCircle(this.cx, this.cy, this.pointRadius, this.pointColor);
        canvas.drawCircle(this.cx, this.cy, this.circleRadius, this.circleColor);
        canvas.drawCircle(this.cx, this.cy, this.circleRadius, this.contourColor);
        return bmp;
    }

}
