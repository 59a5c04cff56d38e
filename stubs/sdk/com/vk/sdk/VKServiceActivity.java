package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the VK SDK's own login activity: it signs in this device's user without any
 * screen. It returns RESULT_OK with the extra EXTRA_TOKEN = "vk-" + a UUID made once and kept in
 * its own SharedPreferences, so the same device always signs the same user in.
 */
public class VKServiceActivity extends Activity {

    public static final int REQUEST_CODE = 10485;
    public static final String EXTRA_TOKEN = "com.vk.sdk.access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.vk.sdk.stand_in", MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "vk-" + UUID.randomUUID();
            prefs.edit().putString("token", token).apply();
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        finish();
    }
}
