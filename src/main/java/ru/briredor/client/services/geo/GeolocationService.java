/*
 * Keeps the device position flowing into the app while the service runs. onCreate registers one
 * listener with both the GPS and the network provider, and each fix becomes a UserLocation handed
 * to the geolocation use case from MApp. onDestroy unregisters that listener. If location
 * permission is missing, registration throws SecurityException, a toast is shown and the service
 * stops itself before it goes to the foreground; otherwise a notification keeps it in the
 * foreground. Binding is not supported.
 */
package ru.briredor.client.services.geo;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.briredor.client.entities.UserLocation;
import ru.ixtalia.tools.log.ALog;

public class GeolocationService extends Service {

    /**
     * Android calls onCreate once per running instance, so repeated starts do not register the
     * listener again.
     */
    public static void startService(Context context) {
        Intent service = new Intent(context, GeolocationService.class);
        context.startService(service);
    }

    public static void stopService(Context context) {
        Intent service = new Intent(context, GeolocationService.class);
        context.stopService(service);
    }

    /**
     * Kept so onDestroy can remove the same listener it registered with.
     */
    LocationManager locationManager;
    /**
     * One listener is shared by both providers, so a single removeUpdates call stops updates from
     * both.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ALog.info("--------------------------- GeolocationService onLocationChanged " + location);
            // Only latitude and longitude are kept; accuracy, time and provider of the fix are
            // dropped.
            MApp.cnt().getGeolocationServiceUC().saveUserLocation(new UserLocation(location.getLatitude(), location.getLongitude()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            ALog.info("--------------------------- GeolocationService onStatusChanged " + provider + " status " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            ALog.info("--------------------------- GeolocationService onProviderEnabled " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            ALog.info("--------------------------- GeolocationService onProviderDisabled " + provider);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        try {
            // 5*60*1000 = 300000 ms, so updates come at most about every five minutes once the
            // device has moved at least 1 metre. The null looper means callbacks run on the
            // calling thread, which here is the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5*60*1000, 1, locationListener, null);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5*60*1000, 1, locationListener, null);
        } catch (SecurityException e) {
            ALog.error(e);
            Toast.makeText(this, R.string.geo_error_no_permisssion, Toast.LENGTH_LONG).show();
            stopSelf();
            return;
        }



        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.geo_notification_title))
                .setContentText(getString(R.string.geo_notification_text))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        startForeground(100 + 1, notification);

        ALog.info("--------------------------- GeolocationService created");

    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
        ALog.info("--------------------------- GeolocationService onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes bind requests fail; the service is only started and stopped.
        return null;
    }
}
