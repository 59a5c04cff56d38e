package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for the Maps SDK's MapView, whose real maps need the Google Play services app: a plain
 * View that shows a plain background and the visible markers' icons, projected with Web Mercator
 * (the world is 256 * 2^zoom px wide) around the camera target at the view's centre. A drag pans
 * the camera; a tap on a visible marker's icon calls the marker-click listener. No tiles, no
 * network.
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;
    private boolean destroyed;
    private boolean dragged;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (!destroyed && map.cameraIdleListener != null) {
                map.cameraIdleListener.onCameraIdle();
            }
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(0xFFD03030);
    }

    /** Hands the map to the callback from the main thread's queue, as the real one is asynchronous. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Drops the pending map and camera-idle calls. */
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    void cameraMoved() {
        invalidate();
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /** The view's size, or the screen's before the first layout. */
    int width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.camera.zoom);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    /** The screen point of p, on the copy of the world nearest the camera target. */
    private float[] toScreen(LatLng p) {
        double size = worldSize();
        double dx = worldX(p) - worldX(map.camera.target);
        dx -= size * Math.round(dx / size);
        double dy = worldY(p) - worldY(map.camera.target);
        return new float[] {(float) (width() / 2.0 + dx), (float) (height() / 2.0 + dy)};
    }

    LatLng fromScreen(double x, double y) {
        double size = worldSize();
        double wx = worldX(map.camera.target) + x - width() / 2.0;
        double wy = worldY(map.camera.target) + y - height() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(lat, wx / size * 360 - 180);
    }

    /** Where the marker's icon is on screen; null while the marker is hidden. */
    private RectF iconRect(Marker marker) {
        float[] p = toScreen(marker.getPosition());
        return marker.iconRect(p[0], p[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4DA);
        for (Marker marker : map.markers) {
            RectF rect = iconRect(marker);
            if (rect != null) {
                marker.draw(canvas, rect, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged || Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragged = true;
                    map.camera = new CameraPosition(
                            fromScreen(width() / 2.0 - (x - lastX), height() / 2.0 - (y - lastY)),
                            map.camera.zoom);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    cameraMoved();
                } else {
                    tap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragged) {
                    cameraMoved();
                }
                break;
        }
        return true;
    }

    /** Gives the top-most visible marker whose icon holds (x, y) to the marker-click listener. */
    private void tap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            RectF rect = iconRect(marker);
            if (rect != null && rect.contains(x, y)) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }
}
