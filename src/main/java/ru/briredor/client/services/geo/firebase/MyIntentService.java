/*
 * Sends the current push token to the server through the push use case. The work runs on the
 * IntentService worker thread, off the main thread. A failed send is logged and dropped.
 */
package ru.briredor.client.services.geo.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;

import ru.briredor.client.app.MApp;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.log.ALog;

public class MyIntentService extends IntentService {

    /**
     * Android creates services through a public no-argument constructor. The name given here
     * labels the worker thread.
     */
    public MyIntentService() {
        this("MyIntentService");
    }

    public MyIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();

        ALog.info("********************************************************************************");
        ALog.info("token + " + token);
        ALog.info("********************************************************************************");
        try {
            MApp.cnt().getPushUC().sendToken(token);
        } catch (UCException e) {
            ALog.info("sendToken failed: " + e);
            return;
        }
    }

}
