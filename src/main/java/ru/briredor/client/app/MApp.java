/*
 * Starts the application: it sets up crash reporting, records itself in a static field, then
 * builds the single Container. ACRA.init runs in attachBaseContext, which Android calls before
 * onCreate. cnt() and getApp() read the static mApp, which stays null until onCreate has run.
 */
package ru.briredor.client.app;

import android.app.Application;
import android.content.Context;

import com.vk.sdk.VKSdk;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.tools.uncaught_exception.UncaughtExceptionHandler;

@ReportsCrashes(reportSenderFactoryClasses = {HockeySenderFactory.class})
public class MApp extends Application {

    private Container container;

    private static MApp mApp;

    public static Container cnt() {
        return mApp.container;
    }

    public static MApp getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ALog.info("********************* Briredor client started ************************");
        // Must be set before VKSdk.initialize below, which obtains the application through
        // getApp().
        mApp = this;

        UncaughtExceptionHandler.init(this);

        // The Container is created once here, after the exception handler is set up. All later
        // cnt() calls return this same instance.
        container = new Container(this);

        VKSdk.initialize(getApp());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);
    }

}
