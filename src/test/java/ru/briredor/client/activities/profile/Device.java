package ru.briredor.client.activities.profile;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import ru.briredor.client.Host;

import static org.robolectric.Shadows.shadowOf;

/** What a user or the system does on the device, beyond what Host offers. */
final class Device {

    private Device() {
    }

    /** The launcher intent with the data of a tapped push notification, as the system hands it over. */
    static Intent notificationTap(Host host, String... keysAndValues) {
        Intent tap = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            tap.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return tap;
    }

    /** Taps, and returns the intent of the screen outside the app that the tap opened. */
    static Intent opened(Host host, Runnable tap) {
        tap.run();
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        host.run();
        return started;
    }

    /** Drags a finger along the view from one x to another, at half its height. */
    static void drag(Host host, View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    action == MotionEvent.ACTION_DOWN ? fromX : toX, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        host.run();
    }
}
