/*
 * Runs a VK sign-in and returns the resulting access token to the calling activity as an activity
 * result. A caller starts it through startActivityForResult and reads the token with
 * getTokenFromResultIntent. onCreate shows a progress frame, drops any existing VK session and
 * starts the SDK login. The SDK's answer arrives in onActivityResult. On success the token is
 * stored under a private extra and RESULT_OK is set; on error the activity finishes without
 * setting a result.
 */
package ru.briredor.client.activities.login.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.uitools.progress_frame.ProgressFrame;

public class VkontakteLoginActivity extends FragmentActivity {

    CallbackManager callbackManager;

    /**
     * The caller's onActivityResult receives REQUEST_CODE back, so the caller uses it to recognise
     * this activity's answer.
     */
    public static void startActivityForResult(Activity src, int REQUEST_CODE) {
        Intent i = new Intent(src, VkontakteLoginActivity.class);
        src.startActivityForResult(i, REQUEST_CODE);
    }

    private static final String ACCESS_TOKEN_EXTRA = "ACCESS_TOKEN_EXTRA";

    /**
     * Use only for a RESULT_OK result, because the error path sets no result intent and the caller
     * may get null data.
     */
    public static String getTokenFromResultIntent(Intent data) {
        return data.getStringExtra(ACCESS_TOKEN_EXTRA);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress frame is the only content while the SDK's own login screen is in front.
        setContentView(new ProgressFrame(this));
        // Logging out first makes every launch run a fresh login instead of reusing a stored
        // session.
        VKSdk.logout();
        VKSdk.login(this, "photos", "groups", "email");
        ALog.debug("login");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false for results that are not its login answer, and only
        // those go to super.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // Пользователь успешно авторизовался

                String token = res.accessToken;
                ALog.debug("onSuccess");

                Intent i = new Intent();
                i.putExtra(ACCESS_TOKEN_EXTRA, token);
                setResult(RESULT_OK, i);

                finish();
            }

            @Override
            public void onError(VKError error) {
                // Произошла ошибка авторизации (например, пользователь запретил авторизацию)
                ALog.debug("onError " + error.errorMessage);
                // No setResult call here, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
