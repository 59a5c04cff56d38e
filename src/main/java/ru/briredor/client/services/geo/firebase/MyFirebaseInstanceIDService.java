/*
 * Runs when the push token is refreshed, and hands the work to MyIntentService, which reads and
 * sends the new token.
 */
package ru.briredor.client.services.geo.firebase;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intentMyIntentService = new Intent(this, MyIntentService.class);
        startService(intentMyIntentService);
    }

}
