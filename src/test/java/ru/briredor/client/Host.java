/*
 * Drives the app's activities and services by hand through Robolectric controllers. Each step
 * advances the main looper to real time, then turns the starts, finishes, service requests,
 * permission requests, video views and location listeners the app produced into controller calls
 * or simulated answers. The stack list mirrors the back stack, and a result for a waiting activity
 * is held in its Entry until it is back on top. run and await repeat step until the app is quiet
 * or a condition holds, failing with the top screen's texts otherwise. closeLast tears down only
 * the most recently constructed Host.
 */
package ru.briredor.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ru.briredor.client.activities._shared.select_gender.SelectGenderActivity;
import ru.briredor.client.activities._shared.select_languages.SelectLanguagesActivity;
import ru.briredor.client.activities.advanced_registration.AdvancedRegistrationActivity;
import ru.briredor.client.activities.geolocation.EnableGeolocationActivity;
import ru.briredor.client.activities.image_crop.ImageCropActivity;
import ru.briredor.client.activities.login.LoginActivity;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.services.geo.firebase.MyFirebaseMessagingService;
import ru.briredor.client.storage.geolocation.UserLocationStorage;
import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and system around the app under Robolectric: it starts the activities and services
 * the app asks for, keeps the activity stack with its results, runs the main looper until the
 * background work settles, and does the device's part: the intro clip plays to its end, a granted
 * permission is answered, and a location fix near the seed cafes arrives for whoever listens.
 */
public class Host {

    /**
     * Coordinates sent by sendLocationFixes whenever a new location listener registers.
     */
    public static final double LATITUDE = 55.7558;
    public static final double LONGITUDE = 37.6173;

    /**
     * One activity on the simulated back stack, with what is needed to deliver its result to the
     * activity that asked for it.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /** Handed on, with the intent that the result answers, to an activity started to forward it. */
        Activity requester;
        /**
         * The request code the requester used, or -1 when the start was not for a result.
         */
        final int requestCode;
        /**
         * The intent the result is reported against; not final because a forwarded start replaces
         * it with the forwarding activity's intent.
         */
        Intent intent;
        /** Results wait until their activity is on top again, as Android keeps them. */
        final List<Runnable> results = new ArrayList<>();

        Entry(ActivityController<? extends Activity> controller, Activity requester, int requestCode, Intent intent) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One description per screen as it is started or returned to, in order, so tests can check the
     * navigation history.
     */
    public final List<String> screens = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Keyed by identity so each VideoView instance is played once.
     */
    private final Map<VideoView, Boolean> playedClips = new IdentityHashMap<>();

    /**
     * The most recently constructed Host, the one closeLast tears down.
     */
    private static Host last;

    public Host() {
        last = this;
        StubServer.get();
        // Registers activities that resolve the browser, gallery pick and camera intents, so
        // resolveActivity checks in the app find a handler.
        deviceApp("Browser", Intent.ACTION_VIEW, "http", null);
        deviceApp("Gallery", Intent.ACTION_PICK, null, "image/*");
        deviceApp("Camera", MediaStore.ACTION_IMAGE_CAPTURE, null, null);
    }

    /** An app of the device that answers the action. */
    private void deviceApp(String name, String action, String scheme, String type) {
        // The component exists only in the shadow package manager; the intent just has to resolve,
        // because start treats any intent without a component as leaving the app.
        ComponentName component = new ComponentName("device." + name.toLowerCase(), "device." + name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        try {
            if (type != null) {
                filter.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A malformed MIME type here fails the test outright.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The selector in force at class load, put back when going online again.
     */
    private static final ProxySelector NETWORK = ProxySelector.getDefault();

    /** Offline, connections fail and the device reports no active network. */
    public void online(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        ProxySelector.setDefault(online ? NETWORK : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * A new user of this device: signed in with VK, registered with the name, a birthday in the
     * given year, the first gender, a second language and a gallery photo; the registration is not
     * sent yet.
     */
    public void register(String name, int birthYear) {
        launch();
        await(LoginActivity.class);
        click(R.id.button_login_vk);
        await(AdvancedRegistrationActivity.class);
        type(R.id.view_first_name, name);
        click(R.id.view_birthday);
        ((DatePickerDialog) dialog()).updateDate(birthYear, 4, 17);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        click(R.id.view_gender);
        await(SelectGenderActivity.class);
        // Position 0 picks the first gender in the list.
        clickItem(R.id.recycler_view, 0);
        await(AdvancedRegistrationActivity.class);
        click(R.id.layout_language);
        await(SelectLanguagesActivity.class);
        clickItem(R.id.recycler_view, 0);
        click(R.id.button_save);
        await(AdvancedRegistrationActivity.class);
        // The first photo slot opens a list dialog; item 0 there leads outside the app, where
        // answerOutside writes a JPEG and returns it.
        clickItem(R.id.recycler_view, 0);
        chooseInDialog(0);
        await(ImageCropActivity.class);
        click(R.id.select);
        await(AdvancedRegistrationActivity.class);
    }

    /** A new registered user on the main screen, with a location fix. */
    public MainActivity signIn(String name) {
        register(name, 1990);
        click(R.id.button_ready);
        await(EnableGeolocationActivity.class);
        // The geolocation screen's dialog is accepted; await then keeps stepping, so any
        // permission request and location listener that follow are answered.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        return await(MainActivity.class);
    }

    /** The server's id of this device's user. */
    public long userId() {
        return StubServer.get().userId("vk", vkToken());
    }

    /** The token of this device's VK sign-in, as the VK stand-in keeps it. */
    public String vkToken() {
        // Takes the first stored value of those preferences, so it relies on the sign-in leaving
        // exactly one entry; with none, next throws NoSuchElementException.
        return app.getSharedPreferences("com.vk.sdk.stand_in", 0).getAll().values().iterator().next().toString();
    }

    /** A push message with this data reaches the app, as Firebase delivers it. */
    public void push(String... keysAndValues) {
        // The start is only recorded here; run lets runRequestedServices create the service and
        // deliver the intent.
        app.startService(putExtras(new Intent(app, MyFirebaseMessagingService.class), keysAndValues));
        run();
    }

    /** The intent with the extras (keys and values in turn). */
    private static Intent putExtras(Intent intent, String... keysAndValues) {
        // An odd count makes keysAndValues[i + 1] run past the end and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    /**
     * The end of the app's process: its screens and services go, with their timers, and the device
     * is back online.
     */
    static void closeLast() {
        if (last != null) {
            // Top down: each activity is finished, then taken through pause, stop and destroy.
            for (int i = last.stack.size() - 1; i >= 0; i--) {
                last.stack.get(i).controller.get().finish();
                close(last.stack.get(i));
            }
            for (ServiceController<? extends Service> service : last.services.values()) {
                service.destroy();
            }
            // ProxySelector.setDefault is process-wide, so going back online keeps an offline test
            // from leaving later tests without a network.
            last.online(true);
            last = null;
        }
    }

    /**
     * The manifest's MAIN/LAUNCHER activity, started with the launcher intent and the extras (keys
     * and values in turn), as the system hands over the data of a tapped push notification.
     */
    public Activity launch(String... keysAndValues) {
        // getLaunchIntentForPackage gives null when no MAIN/LAUNCHER activity is declared.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launcher);
        return launch(putExtras(launcher, keysAndValues));
    }

    public Activity launch(Intent intent) {
        // A null requester means no activity gets a result when this one finishes.
        start(intent, null, -1);
        run();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs until the top activity is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T await(Class<T> screen) {
        // 20 seconds of real time, because step ties the looper's clock to the wall clock.
        await(screen.getSimpleName(), 20000, () -> screen.isInstance(top()));
        return (T) top();
    }

    /** Runs until done, and fails, telling what was expected, if that takes longer than the milliseconds. */
    public void await(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so on timeout the loop ends here with the top screen's texts in the
                // message.
                fail("expected " + what + ", on " + describe());
            }
            step();
        }
        // A final run lets work posted during the matching step settle before the caller looks at
        // the screen.
        run();
    }

    public void click(int viewId) {
        View view = top().findViewById(viewId);
        assertNotNull("no view " + viewId + " on " + describe(), view);
        // performClick works on a hidden view too, so visibility is asserted to reject clicks a
        // user could not make.
        assertTrue("view " + app.getResources().getResourceEntryName(viewId) + " is not shown", view.isShown());
        view.performClick();
        run();
    }

    /** The dialog shown last. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog on " + describe(), dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public void answerDialog(int which) {
        Dialog dialog = dialog();
        // The platform and support-library AlertDialog classes share no button accessor, so each
        // is cast to its own type.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        run();
    }

    /** Picks an item of the list dialog shown last. */
    public void chooseInDialog(int index) {
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) dialog()).getListView();
        // getChildAt counts only the rows laid out, so index has to fall within the visible part
        // of the list.
        items.performItemClick(items.getChildAt(index), index, items.getItemIdAtPosition(index));
        run();
    }

    /** Clicks the item at the position of the RecyclerView with that id. */
    public void clickItem(int recyclerId, int position) {
        RecyclerView list = (RecyclerView) top().findViewById(recyclerId);
        assertNotNull("no list " + recyclerId + " on " + describe(), list);
        // Null when the item has not been laid out, for example when it is scrolled off screen.
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position + " on " + describe(), item);
        item.itemView.performClick();
        run();
    }

    /** Types into the first text field in the view with that id. */
    public void type(int viewId, String text) {
        View view = top().findViewById(viewId);
        assertNotNull("no view " + viewId + " on " + describe(), view);
        // get(0) throws IndexOutOfBoundsException when no EditText is under the view.
        viewsOf(view, EditText.class).get(0).setText(text);
        run();
    }

    public void back() {
        top().onBackPressed();
        run();
    }

    /** Runs the main looper, the app's requests and the background work until all is quiet. */
    public void run() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Quiet means three steps in a row with nothing to do, 20 ms apart, so work scheduled
        // shortly after a step is still caught; any busy step resets the count to 0.
        while (quiet < 3) {
            if (step()) {
                quiet = 0;
            } else {
                quiet++;
                sleep(20);
            }
            // Fails after 30 seconds of real time without three quiet steps in a row.
            if (System.currentTimeMillis() > end) {
                fail("the app does not settle on " + describe());
            }
        }
    }

    /**
     * Wall-clock time up to which the main looper has been advanced.
     */
    private long clock = System.currentTimeMillis();

    /** The main looper's clock follows real time, so delayed work and frames come when they would. */
    private boolean step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long now = System.currentTimeMillis();
        boolean busy = !looper.isIdle();
        // Advances the looper by the real time since the last step and runs what became due;
        // Math.max keeps the amount from going negative if the clock goes back.
        looper.idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        // |= does not short-circuit, so every handler below runs in this order even when an
        // earlier one was busy.
        busy |= startRequestedActivities();
        busy |= finishFinishedActivities();
        busy |= runRequestedServices();
        busy |= answerPermissionRequests();
        busy |= playClips();
        busy |= sendLocationFixes();
        // AsyncTask work runs on real threads, so the step waits briefly and reports busy while
        // any task is running or queued.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) {
            sleep(10);
            busy = true;
        }
        return busy;
    }

    /** One started activity per step, so that the next request comes from the new top. */
    private boolean startRequestedActivities() {
        // Robolectric records startActivity calls instead of running them; one is taken per step.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        Activity requester = top();
        ShadowActivity.IntentForResult forResult = requester == null ? null
                : shadowOf(requester).peekNextStartedActivityForResult();
        // The requester's start-for-result record is consumed only when it is for this same intent
        // (filterEquals ignores extras), so it cannot be matched to a later start.
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(requester).getNextStartedActivityForResult();
        }
        // With FLAG_ACTIVITY_FORWARD_RESULT the new activity takes over the top entry's requester,
        // request code and result intent, and the top entry's requester is cleared so its own
        // finish sends nothing.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && requester != null) {
            Entry forwarding = stack.get(stack.size() - 1);
            start(intent, forwarding.requester, forwarding.requestCode);
            stack.get(stack.size() - 1).intent = forwarding.intent;
            forwarding.requester = null;
        } else if (forResult != null && forResult.intent.filterEquals(intent)) {
            start(intent, requester, forResult.requestCode);
        } else {
            start(intent, null, -1);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity requester, int requestCode) {
        // Implicit intents carry no component and are handled as going to another app on the
        // device.
        String className = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (className == null) {
            screens.add("(outside the app) " + intent);
            if (requester != null) {
                // Only a start for result gets an answer; a plain browser start is just recorded
                // in screens.
                answerOutside(intent, requester);
            }
            return;
        }
        // Both NEW_TASK and CLEAR_TASK together empty the simulated stack first, as the whole task
        // is replaced; either flag alone does not.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & flags) == flags) {
            while (!stack.isEmpty()) {
                Entry gone = stack.remove(stack.size() - 1);
                gone.controller.get().finish();
                close(gone);
            }
        } else if (!stack.isEmpty()) {
            // The top is paused before the new activity is built and stopped only after, the order
            // in which Android hands over between activities.
            stack.get(stack.size() - 1).controller.pause();
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + className, e);
        }
        // The intent is passed so getIntent in the new activity returns it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Entry entry = new Entry(controller, requester, requestCode, intent);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.stop();
        }
        stack.add(entry);
        controller.create();
        // An activity that finishes in onCreate goes no further than create;
        // finishFinishedActivities removes it in a later step.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        screens.add(describe(controller.get()));
    }

    /** The gallery hands back a picked photo, the camera writes one where it was asked to. */
    private void answerOutside(Intent intent, Activity requester) {
        Intent result = null;
        try {
            if (Intent.ACTION_PICK.equals(intent.getAction())) {
                // The picked photo is written to the app's cache dir and returned as a file Uri in
                // the result data.
                File picked = new File(app.getCacheDir(), "gallery.jpg");
                try (OutputStream out = new FileOutputStream(picked)) {
                    writePhoto(out);
                }
                result = new Intent().setData(Uri.fromFile(picked));
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                // The camera returns no data: the photo goes to the Uri the app passed in
                // EXTRA_OUTPUT, and result stays null.
                try (OutputStream out = app.getContentResolver().openOutputStream(
                        (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    writePhoto(out);
                }
            } else {
                // Other outside starts, such as the browser, get no result.
                return;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Delivered at once rather than through an Entry's results list, because outside starts
        // add no entry and the requester is still on top.
        shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, result);
    }

    private static void writePhoto(OutputStream out) {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    private boolean finishFinishedActivities() {
        boolean finished = false;
        // Walks from the top down so removing an entry does not shift the ones not yet visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            finished = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            close(entry);
            // The result is queued, not delivered, so the requester receives it only when it is
            // back on top, after restart and before resume.
            for (final Entry requester : stack) {
                if (requester.controller.get() == entry.requester) {
                    // Read now because the finished activity has already been destroyed by close
                    // when the queued result runs.
                    final int code = shadowOf(activity).getResultCode();
                    final Intent data = shadowOf(activity).getResultIntent();
                    requester.results.add(new Runnable() {
                        @Override
                        public void run() {
                            shadowOf(requester.controller.get()).receiveResult(entry.intent, code, data);
                        }
                    });
                }
            }
            // Only when the top entry finished does the one below come back; finishing an entry
            // below the top leaves the visible screen alone.
            if (wasTop && !stack.isEmpty()) {
                Entry below = stack.get(stack.size() - 1);
                below.controller.restart();
                // Results run between restart and resume, the order in which Android calls
                // onActivityResult.
                for (Runnable result : below.results) {
                    result.run();
                }
                below.results.clear();
                below.controller.resume();
                screens.add(describe(below.controller.get()));
            }
        }
        return finished;
    }

    private static void close(Entry entry) {
        ActivityController<? extends Activity> c = entry.controller;
        // An entry may never have been resumed or started, for instance one finished in onCreate,
        // so failures of pause and stop are ignored and destroy is still reached.
        try {
            c.pause();
        } catch (RuntimeException notResumed) {
            // created only
        }
        try {
            c.stop();
        } catch (RuntimeException notStarted) {
            // created only
        }
        c.destroy();
    }

    /** Stops first: a stop and a start within one step come from a screen handing over to the next. */
    private boolean runRequestedServices() {
        boolean busy = false;
        Intent intent;
        // Stops are drained before starts, so a service stopped and started in the same step ends
        // up freshly created instead of destroyed.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                busy = true;
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // A service is created once; further starts only deliver another onStartCommand with
            // the new intent.
            if (service == null) {
                service = buildService(name, intent);
                services.put(name, service);
                service.create();
            }
            // Flags 0 and start id 1 for every command.
            service.withIntent(intent).startCommand(0, 1);
            busy = true;
        }
        // Iterates a copy because entries are removed inside the loop.
        for (Map.Entry<String, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) {
                services.remove(s.getKey()).destroy();
                busy = true;
            }
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> buildService(String name, Intent intent) {
        try {
            return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no service " + name, e);
        }
    }

    /**
     * True while the service was started and has not been stopped, by the app or by itself, in a
     * step so far.
     */
    public boolean isRunning(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    private boolean answerPermissionRequests() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same last request keeps being returned, so answered records handled ones and each is
        // answered exactly once.
        if (request == null || answered.contains(request)) {
            return false;
        }
        answered.add(request);
        // Granted at the application level too, so later checkSelfPermission calls, such as the
        // one in sendLocationFixes, pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // all PERMISSION_GRANTED, which is 0
        int[] granted = new int[request.requestedPermissions.length];
        // Delivered straight to the activity as if the user had allowed every permission asked
        // for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return true;
    }

    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    /** The intro clip plays to its end once the resource it names can be opened. */
    private boolean playClips() {
        Activity activity = top();
        if (activity == null) {
            return false;
        }
        boolean played = false;
        for (VideoView video : viewsOf(activity.getWindow().getDecorView(), VideoView.class)) {
            // A clip is played only once it has a completion listener and a URI; until both are
            // set, later steps look at it again.
            if (playedClips.containsKey(video) || shadowOf(video).getOnCompletionListener() == null
                    || shadowOf(video).getVideoURIString() == null) {
                continue;
            }
            playedClips.put(video, true);
            try {
                // Opening the URI checks that the clip resource exists; a missing one fails the
                // test instead of completing silently.
                app.getContentResolver().openInputStream(Uri.parse(shadowOf(video).getVideoURIString())).close();
            } catch (Exception e) {
                throw new AssertionError("the clip cannot be played: " + shadowOf(video).getVideoURIString(), e);
            }
            // onCompletion gets null, so the app's listener cannot use the MediaPlayer argument.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            played = true;
        }
        return played;
    }

    /**
     * How many location listeners were registered when the last position was sent.
     */
    private int fixesSent;

    private boolean sendLocationFixes() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || shadowOf(manager).getLocationUpdateListeners().size() <= fixesSent) {
            return false;
        }
        fixesSent = shadowOf(manager).getLocationUpdateListeners().size();
        fix(LATITUDE, LONGITUDE);
        return true;
    }

    /** The device reports a GPS fix at the place, now. */
    public void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the position
        // is current by either clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The app's last saved fix is dated the minutes from now (before now if negative). */
    public static void dateLastFix(int minutesFromNow) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, minutesFromNow);
        // Writes straight to the app's storage through the static application, so it needs no Host
        // instance.
        new UserLocationStorage(RuntimeEnvironment.getApplication()).saveUpdateTimestamp(date);
    }

    /** The texts shown on the top activity and its dialogs, as describe() tells them, contain the text. */
    public void assertShown(String text) {
        // The description is also the failure message, so a failure shows what was on screen.
        assertTrue(describe(), describe().contains(text));
    }

    /** The class name and the texts shown on the top activity and its dialogs. */
    public String describe() {
        return top() == null ? "(no activity)" : describe(top());
    }

    private String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        appendShownTexts(text, activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, and only if its context unwraps to this activity,
        // so a dialog belonging to another activity is not reported with it.
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == activity) {
            text.append(" dialog:");
            appendShownTexts(text, dialog.getWindow().getDecorView());
        }
        return text.toString();
    }

    /** Appends " [text]" for each shown, non-empty text view under the root. */
    private static void appendShownTexts(StringBuilder text, View root) {
        for (TextView view : viewsOf(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                text.append(" [").append(view.getText()).append(']');
            }
        }
    }

    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context may wrap the activity in ContextWrappers, so base contexts are
        // followed until an Activity or a non-wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Depth-first, parent before children, in child order; the root itself is included when it
     * matches.
     */
    public static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(viewsOf(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** A plain pause of the test's thread, with nothing run meanwhile. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
