/*
 * These tests send push traffic into the app. A launch with notification extras opens the chat or
 * order it names, a push received while running updates the order screen and the chat tab's badge,
 * and a renewed Firebase token is sent to StubServer. Data is arranged through OtherUser calls to
 * the server before the push or launch. The chat test presses back at the end, because leaving the
 * chat stops its polling.
 */
package ru.briredor.client.activities.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.OtherUser;
import ru.briredor.client.R;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.a.orders.create_order.CreatedOrderActivity;
import ru.briredor.client.activities.main.c.chat.chat_message.ChatActivity;
import ru.briredor.client.services.geo.firebase.MyFirebaseInstanceIDService;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * Push messages: a tapped notification opens what it points to, a message received updates the
 * screens, and a new push token reaches the server.
 */
@RunWith(HostRunner.class)
public class PushTest {

    /**
     * A fresh Host per test.
     */
    private final Host host = new Host();

    @Test
    public void tappedChatNotificationOpensTheChatWithTheSender() throws Exception {
        host.signIn("Вера");
        OtherUser.signIn("vk", "ivan").send(host.userId(), "Привет");
        // Launches as if from a notification, with extras code "chat_message" and from_id "2". The
        // chat must then show the sender's name and message.
        host.launch("code", "chat_message", "from_id", "2");
        host.await(ChatActivity.class);
        host.assertShown("[Иван]");
        host.assertShown("[Привет]");
        // leaving the chat stops its polling, whose timer thread would outlive the test
        host.back();
        host.await(MainActivity.class);
    }

    @Test
    public void tappedOrderNotificationOpensTheOrderThatThenIsToldComplete() throws Exception {
        host.signIn("Вера");
        // Creates the order on the server under the signed-in account, for cafe 1 and product 1,
        // and keeps its id.
        long order = OtherUser.sameAccount(host).call("POST", "order/create", "cafe_id", "1", "product_ids[0]", "1").getLong("id");
        host.launch("code", "order_complete", "order_id", "" + order, "cafe_id", "1");
        host.await(CreatedOrderActivity.class);
        host.assertShown("[Заказ №" + order + "]");

        // A push for the same order, with bonus "8", turns the shown title into "Заказ №<id>
        // выполнен, +8 макоинов".
        host.push("code", "order_complete", "order_id", "" + order, "bonus", "8");
        host.assertShown("[Заказ №" + order + " выполнен, +8 макоинов]");
    }

    @Test
    public void chatMessagePushMarksTheChatTab() {
        MainActivity main = host.signIn("Вера");
        // The tab's second child is the unread badge. It is GONE before the push and VISIBLE after
        // it.
        View chatBadge = ((ViewGroup) main.findViewById(R.id.tab_c)).getChildAt(1);
        assertEquals(View.GONE, chatBadge.getVisibility());
        host.push("code", "chat_message", "from_id", "2");
        assertEquals(View.VISIBLE, chatBadge.getVisibility());
    }

    @Test
    public void renewedPushTokenReachesTheServer() throws Exception {
        host.signIn("Вера");
        // Firebase renews this install's token and tells the app
        host.app.getSharedPreferences("com.google.firebase.stand_in", 0).edit().putString("token", "renewed").commit();
        host.app.startService(new Intent(host.app, MyFirebaseInstanceIDService.class));
        // The token reaches the server some time after the service starts. This polls for up to
        // 10000 ms until the server holds "renewed".
        host.await("the renewed token on the server", 10000, () -> "renewed".equals(StubServer.get().pushToken(host.userId())));
        assertEquals("renewed", StubServer.get().pushToken(host.userId()));
    }
}
