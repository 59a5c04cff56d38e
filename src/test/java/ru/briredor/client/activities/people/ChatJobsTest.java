/*
 * These tests drive the chat tab, one open chat, the profile reached from it, the meets offered in
 * it and the report sent from it. Every test starts from host.signIn and then works through
 * on-screen clicks, drags and typing, while the field anna sends messages and offers straight to
 * StubServer. Results are checked both on screen, through Touch and the adapters' item counts, and
 * in what StubServer recorded. The helpers build on each other: chatList signs in and opens the
 * tab, rows finds the list on the top screen, and chatWithAnna taps the first row and returns the
 * open chat.
 */
package ru.briredor.client.activities.people;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.OtherUser;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.c.chat.chat_message.ChatActivity;
import ru.briredor.client.activities.other_user_profile.OtherUserProfileActivity;
import ru.briredor.client.tools.pull_to_refresh.PullToRefreshView;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat list, a chat with another person and their profile from it, meets offered there and a report from there. */
@RunWith(HostRunner.class)
public class ChatJobsTest {

    /**
     * Each test gets its own Host. Every screen, click and server check below goes through it.
     */
    private final Host host = new Host();
    /**
     * The other side of every conversation here. It sends messages and offers meets to
     * host.userId() and reads back the meets it holds.
     */
    private final OtherUser anna = OtherUser.anna();

    /** Signed in, with Anna's messages waiting, on the chat tab. */
    private View chatList(String... fromAnna) {
        // Signing in must come first, because host.userId() below only names the account once it
        // exists.
        MainActivity main = host.signIn("Вера");
        // The messages are sent in the given order before the tab is opened, so the list's first
        // load already holds them.
        for (String text : fromAnna) {
            anna.send(host.userId(), text);
        }
        host.click(R.id.tab_c);
        return main.findViewById(R.id.chat_list_activity_list_view_layout);
    }

    /** The chat list's rows, on the main screen on top. */
    private RecyclerView rows() {
        // Looks up the list again on whichever activity is on top. After a back press the
        // MainActivity instance may differ from the one chatList returned.
        return Host.viewsOf(host.top().findViewById(R.id.chat_list_activity_list_view_layout), RecyclerView.class).get(0);
    }

    private ChatActivity chatWithAnna(String... fromAnna) {
        chatList(fromAnna);
        // Position 0 holds the only conversation, so this opens the chat with anna. It needs at
        // least one message sent first, or there is no row to click.
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns the ChatActivity that the click brings to the top.
        return host.await(ChatActivity.class);
    }

    private void waitFor(View root, String text) {
        // Polls for up to 10000 ms until the text appears. This suits messages that only arrive
        // with the chat's own periodic refresh.
        host.await("'" + text + "' shown", 10000, () -> Touch.shown(root, text) != null);
        // Checks the text once more through Touch.text, so a missing view fails the test here.
        Touch.text(root, text);
    }

    @Test
    public void theChatListShowsTheConversationAndPullingReloadsIt() {
        // The row shows the sender's name and the last message text.
        View list = chatList("Привет, Вера");
        Touch.text(list, "Анна");
        Touch.text(list, "Привет, Вера");

        // This message reaches the server after the list has loaded, so only a reload can show it.
        anna.send(host.userId(), "Ты где?");
        PullToRefreshView pull = Host.viewsOf(list, PullToRefreshView.class).get(0);
        // Drags straight down from y = 10 by four times the pull view's total drag distance, well
        // past the trigger. For example, with a distance of 120 the drag ends at y = 490.
        Touch.drag(host, pull, pull.getWidth() / 2f, 10, pull.getWidth() / 2f, 10 + 4 * pull.getTotalDragDistance());
        Touch.text(list, "Ты где?");
    }

    @Test
    public void swipingAChatLeftDeletesIt() {
        chatList("Удали меня");
        RecyclerView rows = rows();
        View row = rows.getChildAt(0);
        // Vertical centre of the first row. A row spanning 0 to 100 gives y = 50.
        float y = (row.getTop() + row.getBottom()) / 2f;
        // A right-to-left swipe from 90% to 5% of the width. On a 1080-wide list that is x = 972
        // to x = 54.
        Touch.drag(host, rows, rows.getWidth() * 0.9f, y, rows.getWidth() * 0.05f, y);
        // Deleting removes the conversation on the server as well, not only the row.
        assertTrue(StubServer.get().messages(host.userId(), OtherUser.ANNA).isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void aChatShowsTheConversationSendsAndKeepsTheDraft() {
        ChatActivity chat = chatWithAnna("Привет, Вера");
        View messages = chat.findViewById(R.id.chat_recycler_layout);
        Touch.text(messages, "Привет, Вера");

        // Types into the input field and taps the send button.
        host.type(R.id.chat_activity_edit_text, "Иду!");
        host.click(R.id.chat_activity_airplane);
        Touch.text(messages, "Иду!");
        // The last stored message between the two users must be the one just sent, with the
        // signed-in user as its sender.
        List<JSONObject> sent = StubServer.get().messages(host.userId(), OtherUser.ANNA);
        assertEquals("Иду!", sent.get(sent.size() - 1).optString("content"));
        assertEquals(host.userId(), sent.get(sent.size() - 1).optLong("from_user_id"));

        // Typed but not sent. Leaving with back and reopening the same chat must show this text
        // again in the field.
        host.type(R.id.chat_activity_edit_text, "Черновик");
        host.back();
        host.await(MainActivity.class);
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        chat = host.await(ChatActivity.class);
        assertEquals("Черновик", ((EditText) chat.findViewById(R.id.chat_activity_edit_text)).getText().toString());
    }

    @Test
    public void scrollingToTheTopLoadsTheOlderMessages() {
        String[] texts = new String[25];
        for (int i = 0; i < texts.length; i++) {
            // Gives "Сообщение 01" through "Сообщение 25". The numbers are always two digits wide,
            // so the oldest text is exact.
            texts[i] = String.format("Сообщение %02d", i + 1);
        }
        ChatActivity chat = chatWithAnna(texts);
        View messages = chat.findViewById(R.id.chat_recycler_layout);
        RecyclerView list = Host.viewsOf(messages, RecyclerView.class).get(0);
        // The chat opens at the newest messages, so the fifth-oldest of 25 is not yet shown.
        assertNull(Touch.shown(messages, "Сообщение 05"));
        // Each drag moves from 20% down to 80% of the height, which scrolls toward older messages.
        // The loop stops as soon as the oldest message is shown, or after 20 drags so it cannot
        // run forever.
        for (int i = 0; i < 20 && Touch.shown(messages, "Сообщение 01") == null; i++) {
            Touch.drag(host, list, list.getWidth() / 2f, list.getHeight() * 0.2f, list.getWidth() / 2f, list.getHeight() * 0.8f);
        }
        Touch.text(messages, "Сообщение 01");
        // After the older page has loaded, the adapter holds all 25 messages.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void theOpenChatShowsEveryNewMessageAlsoAfterAPause() {
        ChatActivity chat = chatWithAnna("Привет, Вера");
        View messages = chat.findViewById(R.id.chat_recycler_layout);
        // Sent while the chat is already open, so it can only appear through the chat's own
        // refresh.
        anna.send(host.userId(), "Первый вопрос");
        waitFor(messages, "Первый вопрос");

        // away on Anna's profile longer than one refresh
        host.click(R.id.chat_activity_avatar);
        host.await(OtherUserProfileActivity.class);
        // Sleeps 6000 ms while the profile screen covers the chat.
        Host.sleep(6000);
        host.back();
        host.await(ChatActivity.class);
        // more than one page of news by the next refresh
        for (int i = 1; i <= 22; i++) {
            anna.send(host.userId(), String.format("Новость %02d", i));
        }
        waitFor(messages, "Новость 22");
        // 24 = the opening message + "Первый вопрос" + the 22 news messages. This proves no
        // message was dropped at the page boundary.
        assertEquals(24, Host.viewsOf(messages, RecyclerView.class).get(0).getAdapter().getItemCount());
    }

    @Test
    public void aProfileFromTheChatShowsThePersonAndItsCButtonOpensTheChat() {
        chatWithAnna("Привет, Вера");
        host.click(R.id.chat_activity_avatar);

        OtherUserProfileActivity profile = host.await(OtherUserProfileActivity.class);
        // Each of these texts must appear somewhere in the profile's window.
        for (String text : new String[] {"Анна", "Люблю кофе и книги", "English", "Музыка"}) {
            Touch.text(profile.getWindow().getDecorView(), text);
        }
        host.click(R.id.c_button);
        ChatActivity chat = host.await(ChatActivity.class);
        // The chat opened from the profile's button carries anna's id as its "id" extra. The line
        // below also shows their earlier message.
        assertEquals(OtherUser.ANNA, chat.getIntent().getLongExtra("id", 0));
        Touch.text(chat.findViewById(R.id.chat_recycler_layout), "Привет, Вера");
    }

    @Test
    public void aMeetOfferedFromTheCafeSearchReachesAnnaAndItsNetworkStaysOnTheStrip() throws Exception {
        ChatActivity chat = chatWithAnna("Привет, Вера");
        host.click(R.id.search);
        // Opens cafe search from the chat and taps the row with that cafe's name, inside its
        // R.id.linear_layout.
        Touch.tapRow(host, chat.findViewById(R.id.cafe_search_view_layout), "Coffee Point на Никольской", R.id.linear_layout);
        JSONArray meets = anna.meets(host.userId());
        assertEquals(1, meets.length());
        // The tapped cafe is stored with id 1, and the offered meet has status 1.
        assertEquals(1, meets.getJSONObject(0).getJSONObject("cafe").getLong("id"));
        assertEquals(1, meets.getJSONObject(0).getInt("status"));
        Touch.text(chat.findViewById(R.id.chat_recycler_layout), "Coffee Point на Никольской");

        RecyclerView strip = Host.viewsOf(chat.findViewById(R.id.cafe_networks_layout), RecyclerView.class).get(0);
        // The network strip holds two entries. The logo of the second one, at position 1, is
        // tapped next.
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.logo).performClick();
        host.run();
        // A cafe from the chosen network's list is offered as the second meet.
        Touch.tapRow(host, chat.findViewById(R.id.cafe_with_cafe_network_list), "Coffee Point на Тверской", R.id.linear_layout);
        meets = anna.meets(host.userId());
        assertEquals(2, meets.length());
        // The meets are kept in the order offered, so index 1 is the new one, with cafe id 2.
        assertEquals(2, meets.getJSONObject(1).getJSONObject("cafe").getLong("id"));
    }

    @Test
    public void anOfferedMeetCanBeAcceptedAndThenCancelledFromTheTopBar() throws Exception {
        host.signIn("Вера");
        anna.send(host.userId(), "Встретимся?");
        // The offer is made on the server before the chat tab is opened, so the chat loads it
        // together with the message.
        anna.offerMeet(host.userId(), 3);
        host.click(R.id.tab_c);
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        ChatActivity chat = host.await(ChatActivity.class);
        View messages = chat.findViewById(R.id.chat_recycler_layout);
        messages.findViewById(R.id.accept_meet).performClick();
        host.run();
        // Accepting moves the meet from status 1 to status 2. The meet bar then shows its address.
        assertEquals(2, anna.meets(host.userId()).getJSONObject(0).getInt("status"));
        Touch.text(chat.findViewById(R.id.meet_layout), "ул. Арбат, 12");

        host.click(R.id.cancel_image);
        // Cancelling from the top bar sets status 3 and hides the meet bar.
        assertEquals(3, anna.meets(host.userId()).getJSONObject(0).getInt("status"));
        assertFalse(chat.findViewById(R.id.meet_layout).isShown());
    }

    @Test
    public void aReportFromTheChatReachesTheServerAndClosesIt() throws Exception {
        ChatActivity chat = chatWithAnna("Привет, Вера");
        host.click(R.id.chat_activity_three_blue_points);
        Touch.text(chat.findViewById(R.id.complaint_alert_view), "Оскорбления").performClick();
        // Confirms the dialog. The chat then closes back to MainActivity.
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(MainActivity.class);
        List<JSONObject> complaints = StubServer.get().complaints();
        JSONObject last = complaints.get(complaints.size() - 1);
        assertEquals(host.userId(), last.getLong("from_user_id"));
        assertEquals(OtherUser.ANNA, last.getLong("user_id"));
        // The reason tapped in the list is sent as complaint id 2. Compare the report in
        // PeopleJobsTest, whose reason is sent as 1.
        assertEquals(2, last.getLong("complaint_id"));
    }

    @Test
    public void aRefusedSessionAsksToSignInAgainOnTheChatList() {
        MainActivity main = host.signIn("Вера");
        // the server no longer knows this session
        host.app.getSharedPreferences("AuthStorage", 0).edit().putString("AuthToken", "expired").commit();
        host.click(R.id.tab_c);
        // The chat list's error text shows the need_relog string, not a list.
        Touch.text(main.findViewById(R.id.chat_list_activity_error_text_view), host.app.getString(R.string.need_relog));
    }
}
