package ru.briredor.client;

import android.app.Activity;
import android.content.ClipData;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a finger and the device do: taps and drags on the map and on views, drops, and a move to another place. */
public final class Touch {

    private Touch() {
    }

    public static MapView map(Activity activity) {
        MapView view = (MapView) activity.findViewById(R.id.map_view);
        assertNotNull("no map on " + activity, view);
        return view;
    }

    /** The camera the map shows now. */
    public static CameraPosition camera(Activity activity) {
        GoogleMap map = ReflectionHelpers.getField(map(activity), "map");
        return map.getCameraPosition();
    }

    /** Taps the map where it shows the place: Web Mercator around the camera target at the view's centre. */
    public static void tapMap(Host host, double lat, double lng) {
        MapView view = map(host.top());
        CameraPosition camera = camera(host.top());
        double size = 256 * Math.pow(2, camera.zoom);
        float x = (float) (view.getWidth() / 2.0 + worldX(lng, size) - worldX(camera.target.longitude, size));
        float y = (float) (view.getHeight() / 2.0 + worldY(lat, size) - worldY(camera.target.latitude, size));
        assertTrue("the place is off the map", x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight());
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run();
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    /** A finger moves across the view from one point to the other, stops there and lifts. */
    public static void drag(Host host, View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 720, MotionEvent.ACTION_UP, toX, toY, 0));
        host.run();
    }

    /**
     * A long press on the view starts the app's drag, the finger moves to the target and lifts:
     * the window hears the start, the drop at the target's centre and the end.
     */
    public static void dragAndDrop(View from, View to) {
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

    /** Taps the view with that id inside the list row shown at the position. */
    public static void tapRow(Host host, int listId, int position, int viewId) {
        ListView list = (ListView) host.top().findViewById(listId);
        assertNotNull("no list " + listId + " on " + host.describe(), list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not shown on " + host.describe(), row);
        row.findViewById(viewId).performClick();
        host.run();
    }

    /** Taps the row (the ancestor with that id) that shows the text. */
    public static void tapRow(Host host, View root, String text, int rowId) {
        View view = text(root, text);
        while (view.getId() != rowId) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.run();
    }

    /** Scrolls the RecyclerView with that id to its last item. */
    public static void scrollToEnd(Host host, int recyclerId) {
        RecyclerView list = (RecyclerView) host.top().findViewById(recyclerId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.run();
    }

    /** The shown text view under root whose text contains the text. */
    public static TextView text(View root, String text) {
        TextView view = shown(root, text);
        assertNotNull("no text '" + text + "' shown", view);
        return view;
    }

    public static TextView shown(View root, String text) {
        for (TextView view : Host.viewsOf(root, TextView.class)) {
            if (view.isShown() && view.getText().toString().contains(text)) {
                return view;
            }
        }
        return null;
    }

    /** The device has moved for some minutes (the app asks for fixes 5 minutes apart) and reports a fix there. */
    public static void moveDevice(Host host, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        host.fix(latitude, longitude);
        host.run();
    }
}
