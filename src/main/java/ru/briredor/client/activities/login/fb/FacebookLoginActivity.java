/*
 * Runs a Facebook SDK login and returns the access token to the caller in the result intent.
 * onCreate registers this activity as the SDK callback, logs out any existing session and starts a
 * login with read permissions. The SDK's result reaches onActivityResult, is forwarded to the
 * callback manager, and ends in onSuccess, onCancel or onError.
 */
package ru.briredor.client.activities.login.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import ru.ixtalia.tools.log.ALog;
import ru.ixtalia.uitools.alert.AlertHelper;

public class FacebookLoginActivity extends FragmentActivity
        implements FacebookCallback<LoginResult> {

    /**
     * Key shared by onSuccess, which writes the token, and getTokenFromResultIntent, which reads
     * it.
     */
    private static final String ACCESS_TOKEN_EXTRA = "ACCESS_TOKEN_EXTRA";
    
    CallbackManager callbackManager;
    public static void startActivityForResult(Activity src, int requestCode) {
        Intent i = new Intent(src, FacebookLoginActivity.class);
        src.startActivityForResult(i, requestCode);
    }
    
    /**
     * Expects a non-null intent; the caller only reads it after RESULT_OK.
     */
    public static String getTokenFromResultIntent(Intent data) {
        return data.getStringExtra(ACCESS_TOKEN_EXTRA);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        // Registered before the login starts so the SDK's result reaches this activity's
        // callbacks.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("user_photos", "email", "user_birthday", "user_likes"));
        ALog.debug("login");
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        String token = loginResult.getAccessToken().getToken();
        ALog.debug("onSuccess");
        Intent i = new Intent();
        i.putExtra(ACCESS_TOKEN_EXTRA, token);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onCancel() {
        ALog.debug("onCancel");
        finish();
    }

    @Override
    public void onError(FacebookException error) {
        ALog.debug("onError " + error.getMessage());
        AlertHelper.alert(this, error.getMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the callback manager never receives the SDK result and none of
        // the callbacks run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
}
