/*
 * Shows a bitmap behind a fixed crop frame, lets the user slide the image along one axis under it,
 * and cuts out the framed part. setData stores the bitmap and mode. The next onLayout shrinks the
 * image to fit, sizes and centers the frame, and centers the image. isTouch and positionIsChange
 * move the image offset, clamped at the frame edges; onDraw paints the image and shades the area
 * outside the frame. getCropBitmap maps the frame back onto the scaled bitmap. The frame is
 * square, or else wider than tall, its sides differing by part, a third of minWidthOrHeight.
 */
package ru.briredor.client.tools.views.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import ru.briredor.client.R;

public class CropView extends View {

    // cropLeft - отступ слева
    // cropTop - отступ сверху
    private float cropLeft, cropTop, cropRight, cropBottom, width, height;

    // минимальная ширина или высота изображения
    private float minWidthOrHeight;

    // треть минимальной ширины или высоты, на которую некавдратная рамка отличается от квадратной
    private float part = 0;

    // позиция с которой происходит скрол изображения
    private float touchPosition;

    // в вертикальном режиме это позиция верхнего края изображения, в горизонтальном - позиция левого края
    private float leftOrTopPositionImageBitmap;

    /**
     * imageBitmap is the bitmap given to setData. scaleBitmap is the shrunken copy built in
     * onLayout and drawn at one bitmap pixel per view pixel, so frame coordinates map straight
     * onto it.
     */
    private Bitmap imageBitmap, scaleBitmap;

    /**
     * Cleared in onLayout once the scaled bitmap and the frame have been rebuilt.
     */
    private boolean isDataChanged;

    /**
     * Reused across draws and reset at the start of each onDraw.
     */
    private Path cropPath;

    private Paint cropPaint, bitmapPaint;

    /**
     * ключ вертикального режима
     */
    boolean isVerticalScroll;

    /**
     * будет ли кадрирование в квадрат
     */
    boolean isSquareCrop;

    /**
     * нет прикосновенных
     */
    boolean isUntouch = true;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Rebuilds the scaled bitmap, frame and image offset only when a bitmap is set and either the
     * view size changed or setData ran since the last pass; otherwise the current scroll offset is
     * kept.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Compared before the cached size is overwritten; a resize rebuilds everything and
        // re-centers the image.
        boolean isSizeChanged = width != getWidth() || height != getHeight();
        width = getWidth();
        height = getHeight();

        float density = getContext().getResources().getDisplayMetrics().density;

        if (imageBitmap != null && (isSizeChanged || isDataChanged)) {
            isDataChanged = false;

            // These locals shadow the view-size fields, which this method reaches through
            // this.width and this.height.
            float width = imageBitmap.getWidth();
            float height = imageBitmap.getHeight();

            // Each pass of the loops below removes 1% of the original size from both sides,
            // keeping the aspect ratio, until the density-scaled size fits the view. Example:
            // 1000x2000 image, density 2, view 1080 wide, vertical non-square mode: after 46 steps
            // width is 540, so the scaled bitmap is 1080x2160.
            float pW = (width / 100) * 1;
            float pH = (height / 100) * 1;

            boolean isSuccessfully = false;
            int prW = 0, prH = 0;

            if (isVerticalScroll) {

                if (isSquareCrop) {
                    while (!isSuccessfully) {
                        // The scaled height, not the width, must fit the view width; the square
                        // frame then takes the scaled width as its side.
                        if (height * density > this.width) {
                            width -= pW;
                            height -= pH;
                        } else {
                            prW = (int) (width * density);
                            prH = (int) (height * density);
                            isSuccessfully = true;
                        }
                    }
                    scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, prW, prH, false);

                    minWidthOrHeight = prW;

                    cropLeft = (this.width - minWidthOrHeight) / 2;
                    cropRight = this.width - cropLeft;

                    cropTop = (this.height - minWidthOrHeight) / 2;
                    cropBottom = this.height - cropTop;
                } else {
                    while (!isSuccessfully) {
                        if (width * density > this.width) {
                            width -= pW;
                            height -= pH;
                        } else {
                            prW = (int) (width * density);
                            prH = (int) (height * density);
                            isSuccessfully = true;
                        }
                    }
                    scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, prW, prH, false);

                    minWidthOrHeight = (prW < prH) ? prW : prH;

                    part = minWidthOrHeight / 3;

                    cropLeft = (this.width - minWidthOrHeight) / 2;
                    cropRight = this.width - cropLeft;

                    // Continuing the example: side 1080, part 360, frame 1080x720; in a view 1920
                    // high cropTop is 600 and cropBottom 1320.
                    cropTop = (this.height - (minWidthOrHeight - part)) / 2;
                    cropBottom = this.height - cropTop;
                }
                // The image starts centered along the scroll axis; in the example (1920 - 2160) /
                // 2 gives -120.
                leftOrTopPositionImageBitmap = (this.height - scaleBitmap.getHeight()) / 2;
            } else {

                if (isSquareCrop) {
                    while (!isSuccessfully) {
                        if (width * density > this.height) {
                            width -= pW;
                            height -= pH;
                        } else {
                            prW = (int) (width * density);
                            prH = (int) (height * density);
                            isSuccessfully = true;
                        }
                    }
                    scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, prW, prH, false);

                    // In horizontal square mode the frame side is the scaled height.
                    minWidthOrHeight = prH;

                    cropLeft = (this.width - minWidthOrHeight) / 2;
                    cropRight = this.width - cropLeft;

                    cropTop = (this.height - minWidthOrHeight) / 2;
                    cropBottom = this.height - cropTop;
                } else {
                    while (!isSuccessfully) {
                        // The scaled height plus a third of it must fit the view width; when the
                        // height is the shorter side this is the frame width set below.
                        if ((height + (height / 3)) * density > this.width) {
                            width -= pW;
                            height -= pH;
                        } else {
                            prW = (int) (width * density);
                            prH = (int) (height * density);
                            isSuccessfully = true;
                        }
                    }
                    scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, prW, prH, false);

                    minWidthOrHeight = (prW < prH) ? prW : prH;

                    part = minWidthOrHeight / 3;

                    // The frame is minWidthOrHeight + part wide and minWidthOrHeight tall,
                    // centered in the view.
                    cropLeft = (this.width - minWidthOrHeight - part) / 2;
                    cropRight = this.width - cropLeft;

                    cropTop = (this.height - minWidthOrHeight) / 2;
                    cropBottom = this.height - cropTop;
                }
                leftOrTopPositionImageBitmap = (this.width - scaleBitmap.getWidth()) / 2;
            }
        }
    }

    public void setData(Bitmap imageBitmap, boolean isVerticalScroll, boolean isSquareCrop) {
        this.isVerticalScroll = isVerticalScroll;
        this.imageBitmap = imageBitmap;
        this.isSquareCrop = isSquareCrop;
        // Without this flag onLayout would rebuild only on a size change and keep the old scaled
        // bitmap.
        isDataChanged = true;

        // The image is scaled and framed in onLayout, so a bitmap set after the first layout
        // needs another layout pass.
        requestLayout();
        invalidate();
    }

    /**
     * Moves the image by the distance between the previous and the new touch coordinate on the
     * scroll axis. The offset is clamped so the leading edge stops at cropTop or cropLeft and the
     * trailing edge at cropBottom or cropRight, since height - cropTop and width - cropLeft equal
     * those.
     */
    public void positionIsChange(float textPosition) {

        float deltaPosition = touchPosition - textPosition;
        // A zero delta, or a call before onLayout has built scaleBitmap, does nothing and leaves
        // touchPosition unchanged.
        if (deltaPosition != 0 && scaleBitmap != null) {

            touchPosition = textPosition;

            if (isVerticalScroll) {
                // вертикальная прокрутка

                if (deltaPosition < 0) {

                    // Finger moved down: the image follows, but its top stops at cropTop. Example:
                    // offset -120, cropTop 600, a move from 500 to 560 gives delta -60 and offset
                    // -60.
                    if ((leftOrTopPositionImageBitmap - deltaPosition) < cropTop) {
                        leftOrTopPositionImageBitmap -= deltaPosition;
                    } else {
                        leftOrTopPositionImageBitmap = cropTop;
                    }
                } else {

                    // Finger moved up: the image follows until its bottom reaches cropBottom; for
                    // the example 2160-high bitmap the lowest offset is 1920 - 2160 - 600 = -840.
                    if ((leftOrTopPositionImageBitmap - deltaPosition) > height - scaleBitmap.getHeight() - cropTop) {
                        leftOrTopPositionImageBitmap -= deltaPosition;
                    } else {
                        leftOrTopPositionImageBitmap = height - scaleBitmap.getHeight() - cropTop;
                    }
                }
            } else {
                // горизонтальная прокрутка

                if (deltaPosition < 0) {

                    // The same clamping applied horizontally, against cropLeft here and cropRight
                    // below.
                    if ((leftOrTopPositionImageBitmap - deltaPosition) < cropLeft) {
                        leftOrTopPositionImageBitmap -= deltaPosition;
                    } else {
                        leftOrTopPositionImageBitmap = cropLeft;
                    }
                } else {

                    if ((leftOrTopPositionImageBitmap - deltaPosition) > width - scaleBitmap.getWidth() - cropLeft) {
                        leftOrTopPositionImageBitmap -= deltaPosition;
                    } else {
                        leftOrTopPositionImageBitmap = width - scaleBitmap.getWidth() - cropLeft;
                    }
                }
            }
            invalidate();
        }
    }

    public void isUntouch() {
        isUntouch = true;
    }

    /**
     * Records the down coordinate, so the first positionIsChange measures from where this touch
     * started and not from where the last gesture ended.
     */
    public void isTouch(float textPosition) {
        touchPosition = textPosition;
        isUntouch = false;
    }

    /**
     * Converts the frame into scaled-bitmap pixels: the start is the frame edge minus the image
     * offset, because the bitmap is drawn unscaled. Relies on onLayout having built scaleBitmap.
     * Example: cropTop 600 and offset -60 give rows from 660, 720 rows tall in vertical non-square
     * mode.
     */
    public Bitmap getCropBitmap() {

        Bitmap bitmap;

        if (isVerticalScroll) {

            int startPosition = (int) (cropTop - leftOrTopPositionImageBitmap);
            startPosition = (startPosition < 0) ? startPosition + 1 : startPosition;

            int prHight = (int) (minWidthOrHeight - part);

            int scaleBitmapHeight = scaleBitmap.getHeight();

            // createBitmap needs the region to lie inside the source, so a frame running past the
            // last row is shortened by one row.
            if (startPosition + prHight > scaleBitmapHeight) prHight -= 1;

            if (isSquareCrop) {
                bitmap = Bitmap.createBitmap(scaleBitmap, 0, startPosition, (int) minWidthOrHeight, (int) minWidthOrHeight);
            } else {
                bitmap = Bitmap.createBitmap(scaleBitmap, 0, startPosition, (int) minWidthOrHeight, prHight);
            }
        } else {

            // Horizontal mode mirrors this: columns start at cropLeft minus the offset, and the
            // rows run from 0.
            int startPosition = (int) (cropLeft - leftOrTopPositionImageBitmap);
            startPosition = (startPosition < 0) ? startPosition + 1 : startPosition;

            int prWight = (int) (minWidthOrHeight + part);

            int scaleBitmapWidth = scaleBitmap.getWidth();

            if (startPosition + prWight > scaleBitmapWidth) prWight -= 1;

            if (isSquareCrop) {
                bitmap = Bitmap.createBitmap(scaleBitmap, startPosition, 0, (int) minWidthOrHeight, (int) minWidthOrHeight);
            } else {
                bitmap = Bitmap.createBitmap(scaleBitmap, startPosition, 0, prWight, (int) minWidthOrHeight);
            }
        }

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until onLayout has built the scaled bitmap.
        if (scaleBitmap != null) {

            cropPath.reset();

            // The path holds two bands outside the frame along the scroll axis: above cropTop and
            // below cropBottom, or left of cropLeft and right of cropRight; the FILL paint fills
            // both.
            if (isVerticalScroll) {
                cropPath.moveTo(0, 0);
                cropPath.lineTo(width, 0);
                cropPath.lineTo(width, cropTop);
                cropPath.lineTo(0, cropTop);
                cropPath.lineTo(0, 0);

                cropPath.moveTo(0, height);
                cropPath.lineTo(0, cropBottom);
                cropPath.lineTo(width, cropBottom);
                cropPath.lineTo(width, height);
                cropPath.close();
            } else {
                cropPath.moveTo(0, 0);
                cropPath.lineTo(cropLeft, 0);
                cropPath.lineTo(cropLeft, height);
                cropPath.lineTo(0, height);
                cropPath.lineTo(0, 0);

                cropPath.moveTo(width, 0);
                cropPath.lineTo(width, height);
                cropPath.lineTo(cropRight, height);
                cropPath.lineTo(cropRight, 0);
                cropPath.close();
            }

            // The image is drawn first so the translucent bands cover it; it is centered across
            // the scroll axis and placed at leftOrTopPositionImageBitmap along it.
            if (isVerticalScroll) {
                canvas.drawBitmap(scaleBitmap, ((width - scaleBitmap.getWidth()) / 2), leftOrTopPositionImageBitmap, bitmapPaint);
            } else {
                canvas.drawBitmap(scaleBitmap, leftOrTopPositionImageBitmap, ((height - scaleBitmap.getHeight()) / 2), bitmapPaint);
            }

            canvas.drawPath(cropPath, cropPaint);
        }
    }

    private void init() {

        cropPaint = new Paint();
        cropPaint.setColor(getResources().getColor(R.color.vk_black));
        cropPaint.setAntiAlias(true);
        // setAlpha must follow setColor, which also sets alpha; 200 of 255 leaves the image partly
        // visible under the bands.
        cropPaint.setAlpha(200);
        cropPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setColor(getResources().getColor(R.color.white));
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);

        cropPath = new Path();
    }
}
