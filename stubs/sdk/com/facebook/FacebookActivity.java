package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's own login activity: it signs in this device's user without any
 * screen. It returns RESULT_OK with the extra EXTRA_TOKEN = "fb-" + a UUID made once and kept in
 * its own SharedPreferences, so the same device always signs the same user in.
 */
public class FacebookActivity extends Activity {

    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_TOKEN = "com.facebook.access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.facebook.stand_in", MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fb-" + UUID.randomUUID();
            prefs.edit().putString("token", token).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        finish();
    }
}
