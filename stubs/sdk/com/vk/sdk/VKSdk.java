package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's VKSdk: login starts VKServiceActivity for result, and
 * onActivityResult hands its answer to the caller's VKCallback.
 */
public class VKSdk {

    /**
     * The stand-in needs no set-up: VKServiceActivity keeps its own state.
     */
    public static void initialize(Context context) {
    }

    /**
     * The stand-in keeps no session to drop; the device's user stays the same.
     */
    public static void logout() {
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class),
                VKServiceActivity.REQUEST_CODE);
    }

    /**
     * Returns false for results that VKServiceActivity did not produce. RESULT_OK with a token
     * goes to onResult; anything else, a cancel included, to onError.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != VKServiceActivity.REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(VKServiceActivity.EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onResult(new VKAccessToken(token));
        } else {
            callback.onError(new VKError(resultCode == Activity.RESULT_CANCELED
                    ? "Login cancelled" : "Login failed"));
        }
        return true;
    }
}
