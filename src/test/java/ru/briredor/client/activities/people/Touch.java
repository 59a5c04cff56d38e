package ru.briredor.client.activities.people;

import android.content.ClipData;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.time.Duration;

import ru.briredor.client.Host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the device does: a finger's taps, drags and drops, and a move to another place. */
final class Touch {

    private Touch() {
    }

    /** Taps the map where it shows the point: Web Mercator around the camera target at the view's centre. */
    static void tapMap(MapView view, LatLng point) {
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        CameraPosition camera = map[0].getCameraPosition();
        double world = 256 * Math.pow(2, camera.zoom);
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        float x = (float) (width / 2.0 + (worldX(point) - worldX(camera.target)) * world);
        float y = (float) (height / 2.0 + (worldY(point) - worldY(camera.target)) * world);
        tap(view, x, y);
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger moves across the view from one point to the other, stops there and lifts. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 720, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * A long press on the view starts the app's drag, the finger moves to the target and lifts:
     * the window hears the start, the drop at the target's centre and the end.
     */
    static void dragAndDrop(View from, View to) {
        from.performLongClick();
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        int[] at = new int[2];
        to.getLocationInWindow(at);
        float x = at[0] + to.getWidth() / 2f;
        float y = at[1] + to.getHeight() / 2f;
        View window = to.getRootView();
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(from)
                    .setClipDescription(clip.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? clip : null)
                    .setResult(true).build());
        }
    }

    /** Taps the row (the ancestor with that id) that shows the text. */
    static void tapRow(View root, String text, int rowId) {
        View view = text(root, text);
        while (view.getId() != rowId) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown text view under root whose text contains the text. */
    static TextView text(View root, String text) {
        TextView view = shown(root, text);
        assertNotNull("no text '" + text + "' shown", view);
        return view;
    }

    static TextView shown(View root, String text) {
        for (TextView view : Host.viewsOf(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().contains(text)) {
                return view;
            }
        }
        return null;
    }

    /** The device has moved for some minutes (the app asks for fixes 5 minutes apart) and reports a fix there. */
    static void moveDevice(Host host, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.run();
    }
}
