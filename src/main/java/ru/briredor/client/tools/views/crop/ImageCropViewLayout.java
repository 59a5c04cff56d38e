/*
 * Hosts a CropView and two text buttons inflated from image_crop_view_layout, loads an image file
 * and picks the scroll direction. setCallbackAndCropParam has to come before setData, because
 * setData reads isSquareCrop to choose the mode. Touches on the CropView become isTouch,
 * positionIsChange and isUntouch calls, using the coordinate on the chosen axis. The select button
 * passes getCropBitmap to the Callback; cancel only notifies it.
 */
package ru.briredor.client.tools.views.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.briredor.client.R;

public class ImageCropViewLayout extends RelativeLayout {

    private CropView cropView;

    private boolean isVerticalScroll;
    private boolean isSquareCrop;

    private Callback callback;

    public ImageCropViewLayout(Context context) {
        super(context);
        init();
    }

    public ImageCropViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageCropViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImageCropViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Decodes the file at full size with default options. In square mode the image scrolls
     * vertically when taller than wide. Otherwise it scrolls vertically when the short side plus a
     * third of it, by integer division, meets the test below. Example: 900x1200 gives 300 + 900 =
     * 1200 <= 1200, vertical; 1200x1000 gives 333 + 1000 = 1333 > 1200, also vertical.
     */
    public void setData(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (!isSquareCrop) {
            boolean isHeightMax = (bitmap.getHeight() > bitmap.getWidth());

            if (isHeightMax) {
                isVerticalScroll = (bitmap.getWidth() / 3 + bitmap.getWidth() <= bitmap.getHeight());
            } else {
                isVerticalScroll = (bitmap.getHeight() / 3 + bitmap.getHeight() > bitmap.getWidth());
            }
        } else {
            isVerticalScroll = (bitmap.getWidth() < bitmap.getHeight());
        }

        cropView.setData(bitmap, isVerticalScroll, isSquareCrop);
    }

    private void init() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.image_crop_view_layout, this);

        cropView = (CropView) v.findViewById(R.id.crop_view);
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true below claims the gesture from ACTION_DOWN on, so the later move
                // and up events reach this listener.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isVerticalScroll) {
                        cropView.positionIsChange(event.getY());
                    } else {
                        cropView.positionIsChange(event.getX());
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cropView.isUntouch();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isVerticalScroll) {
                        cropView.isTouch(event.getY());
                    } else {
                        cropView.isTouch(event.getX());
                    }
                }

                return true;
            }
        });

        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callback != null) {
                    callback.onTouchCancel();
                }
            }
        });

        TextView select = (TextView) v.findViewById(R.id.select);
        select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callback != null) {
                    // The crop is cut only when select is pressed, from the image position at that
                    // moment.
                    callback.onTouchSelect(cropView.getCropBitmap());
                }
            }
        });
    }

    /**
     * A null callback leaves both buttons doing nothing; isSquareCrop takes effect at the next
     * setData call.
     */
    public void setCallbackAndCropParam(Callback callback, boolean isSquareCrop) {
        this.callback = callback;
        this.isSquareCrop = isSquareCrop;
    }

    /**
     * Receives the two button actions: cancel, or select with the cropped bitmap.
     */
    public interface Callback {

        void onTouchCancel();
        void onTouchSelect(Bitmap selectedBitmap);
    }
}
