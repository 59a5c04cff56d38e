package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ru.briredor.client.app.MApp;

/**
 * Stand-in for Firebase's FirebaseInstanceId: this install's push token, a UUID made once and kept
 * in its own SharedPreferences. The app calls no set-up hook, so the Context is the app's
 * Application (MApp.getApp(), set in MApp.onCreate).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = MApp.getApp()
                .getSharedPreferences("com.google.firebase.stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
