package ru.briredor.client.activities.cafe;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.robolectric.util.ReflectionHelpers;

import ru.briredor.client.Host;
import ru.briredor.client.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a finger does on the cafe screens: taps and drags on the map, taps on list rows. */
final class Touch {

    private Touch() {
    }

    static MapView map(Activity activity) {
        MapView view = (MapView) activity.findViewById(R.id.map_view);
        assertNotNull("no map on " + activity, view);
        return view;
    }

    /** The camera the map shows now. */
    static CameraPosition camera(Activity activity) {
        GoogleMap map = ReflectionHelpers.getField(map(activity), "map");
        return map.getCameraPosition();
    }

    /** Taps the map where the place lies on screen (Web Mercator around the camera target at the centre). */
    static void tapMap(Host host, double lat, double lng) {
        MapView view = map(host.top());
        CameraPosition camera = camera(host.top());
        double size = 256 * Math.pow(2, camera.zoom);
        float x = (float) (view.getWidth() / 2.0 + worldX(lng, size) - worldX(camera.target.longitude, size));
        float y = (float) (view.getHeight() / 2.0 + worldY(lat, size) - worldY(camera.target.latitude, size));
        assertTrue("the place is off the map", x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight());
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        host.run();
    }

    /** Drags the map by (dx, dy) px from its centre. */
    static void dragMap(Host host, float dx, float dy) {
        MapView view = map(host.top());
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            touch(view, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
        }
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        host.run();
    }

    /** Taps the view with that id inside the list row shown at the position. */
    static void tapRow(Host host, int listId, int position, int viewId) {
        ListView list = (ListView) host.top().findViewById(listId);
        assertNotNull("no list " + listId + " on " + host.describe(), list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not shown on " + host.describe(), row);
        row.findViewById(viewId).performClick();
        host.run();
    }

    /** Scrolls the RecyclerView with that id to its last item. */
    static void scrollToEnd(Host host, int recyclerId) {
        RecyclerView list = (RecyclerView) host.top().findViewById(recyclerId);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.run();
    }

    /** Swipes the item at the position of the RecyclerView with that id to the left, off the screen. */
    static void swipeLeft(Host host, int recyclerId, int position) {
        RecyclerView list = (RecyclerView) host.top().findViewById(recyclerId);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float y = item.getTop() + item.getHeight() / 2f;
        float x = item.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, x, y));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(event(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * item.getWidth() / 10f, y));
        }
        list.dispatchTouchEvent(event(down, down + 110, MotionEvent.ACTION_UP, x - item.getWidth(), y));
        host.run();
    }

    private static MotionEvent event(long down, long time, int action, float x, float y) {
        return MotionEvent.obtain(down, time, action, x, y, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }
}
