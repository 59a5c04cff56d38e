package ru.briredor.client.activities.profile;

import android.content.Intent;

import ru.briredor.client.Host;

import static org.robolectric.Shadows.shadowOf;

/** What a user or the system does on the device, beyond what Host and Touch offer. */
final class Device {

    private Device() {
    }

    /** Taps, and returns the intent of the screen outside the app that the tap opened. */
    static Intent opened(Host host, Runnable tap) {
        tap.run();
        Intent started = shadowOf(host.app).peekNextStartedActivity();
        host.run();
        return started;
    }
}
