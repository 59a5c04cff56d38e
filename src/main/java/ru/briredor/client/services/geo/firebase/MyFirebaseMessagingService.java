/*
 * Receives push messages and turns their data payload into in-app effects. Chat messages record
 * the sender with the push use case. Order completion stores a formatted text there. Each
 * recognised type then sends a local broadcast so open screens can refresh. Unrecognised payloads
 * are only logged.
 */
package ru.briredor.client.services.geo.firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.briredor.client.R;
import ru.briredor.client.app.MApp;
import ru.ixtalia.tools.log.ALog;

import static ru.briredor.client.services.geo.firebase.PushConstants.CHAT_MESSAGE;
import static ru.briredor.client.services.geo.firebase.PushConstants.KEY_FROM_ID;
import static ru.briredor.client.services.geo.firebase.PushConstants.KEY_ORDER_BONUS;
import static ru.briredor.client.services.geo.firebase.PushConstants.KEY_ORDER_ID;
import static ru.briredor.client.services.geo.firebase.PushConstants.ORDER_COMPLETE;
import static ru.briredor.client.services.geo.firebase.PushConstants.PLACE_ACCEPT;
import static ru.briredor.client.services.geo.firebase.PushConstants.PLACE_NEW;
import static ru.briredor.client.services.geo.firebase.PushConstants.UPDATE_CHAT_ACTION;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // containsValue looks at every value rather than one key, so the type tag may sit under
        // any key. The branches are tried in this order and only the first match runs.
        if (data.containsValue(CHAT_MESSAGE)) {
            // from_id must be present and numeric; otherwise Long.parseLong throws
            // NumberFormatException and nothing is broadcast.
            final long userId = Long.parseLong(data.get(KEY_FROM_ID));
            MApp.cnt().getPushUC().addNewUserIdFromNewMessagePin(userId);
            Intent intent = new Intent(UPDATE_CHAT_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else if(data.containsValue(PLACE_NEW)){
            Intent intent = new Intent(UPDATE_CHAT_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else if(data.containsValue(PLACE_ACCEPT)){
            Intent intent = new Intent(UPDATE_CHAT_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else if(data.containsValue(PushConstants.ORDER_COMPLETE)){
            String orderId = data.get(KEY_ORDER_ID);
            String orderBonus = data.get(KEY_ORDER_BONUS);
            // The order id and bonus fill the resource placeholders in that order; a missing key
            // is formatted as the text "null".
            String pushString = String.format(getApplicationContext().getResources().getString(R.string.order_complete_push), orderId, orderBonus);
            // The text is stored before the broadcast below, so a receiver reacting to it can
            // already read it.
            MApp.cnt().getPushUC().setOrderCompleteText(pushString);

            Intent intent = new Intent(ORDER_COMPLETE);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }else {
            for (Map.Entry<String, String> pair : data.entrySet()) {
                ALog.info("pair.getKey()" + pair.getKey());
                ALog.info("pair.getValue()" + pair.getValue());
            }
        }
    }

}
