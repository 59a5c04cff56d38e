/*
 * These tests drive the M tab: its switch between map, people list and cafe list, the people
 * carousel, and the profile and report reached from it. Every test signs in through host and
 * mostly acts by clicks. Results are checked through the fragment in R.id.container_main, the
 * carousel's views and tags, and StubServer's stored profiles and complaints. peopleList opens the
 * people list, which the later tests start from, and carousel reads its RecyclerView.
 */
package ru.briredor.client.activities.people;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.OtherUser;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.main.MainActivity;
import ru.briredor.client.activities.main.c.chat.chat_message.ChatActivity;
import ru.briredor.client.activities.main.m.map.MapFragment;
import ru.briredor.client.activities.main.m.map.cafe_list.CafeListFragment;
import ru.briredor.client.activities.main.m.map.people_list.PeopleListFragment;
import ru.briredor.client.activities.other_user_profile.OtherUserProfileActivity;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The M tab's views, the people carousel, another user's profile and a report on them. */
@RunWith(HostRunner.class)
public class PeopleJobsTest {

    /**
     * A fresh Host per test, used for all clicks and server checks.
     */
    private final Host host = new Host();

    private static Fragment content(MainActivity main) {
        // The fragment currently in the main container. The tests identify the shown view by its
        // class.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    /**
     * Signs in, switches to people, then to the list view, in that order.
     */
    private MainActivity peopleList() {
        MainActivity main = host.signIn("Вера");
        host.click(R.id.text_view_people);
        host.click(R.id.button_list);
        return main;
    }

    private RecyclerView carousel(MainActivity main) {
        // The RecyclerView is looked up inside the preview view, since other screens here also use
        // the id R.id.recycler_view.
        return (RecyclerView) main.findViewById(R.id.preview_user_profile_view).findViewById(R.id.recycler_view);
    }

    @Test
    public void theMTabShowsTheChosenViewAndKeepsTheChoiceAcrossTabs() {
        MainActivity main = host.signIn("Вера");
        assertTrue(content(main) instanceof MapFragment);
        // The pin button stays hidden on the map until people is chosen.
        assertFalse(main.findViewById(R.id.button_pin).isShown());
        host.click(R.id.text_view_people);
        assertTrue(main.findViewById(R.id.button_pin).isShown());

        host.click(R.id.button_list);
        assertTrue(content(main) instanceof PeopleListFragment);
        host.click(R.id.tab_c);
        host.click(R.id.tab_m);
        // Leaving for tab C and coming back keeps the people list, not the default map.
        assertTrue(content(main) instanceof PeopleListFragment);

        host.click(R.id.text_view_coffee);
        assertTrue(content(main) instanceof CafeListFragment);
        host.click(R.id.button_cafe_map);
        assertTrue(content(main) instanceof MapFragment);
        // Back on the cafe map, the pin button is hidden again.
        assertFalse(main.findViewById(R.id.button_pin).isShown());
    }

    @Test
    public void theCarouselShowsTheCentredPersonAndOpensTheirProfile() throws Exception {
        MainActivity main = peopleList();
        // The name line as shown before the click, later compared with the server's data.
        String shown = ((android.widget.TextView) main.findViewById(R.id.text_view_name)).getText().toString();
        host.clickItem(R.id.recycler_view, 0);
        host.await(OtherUserProfileActivity.class);
        // The profile's intent carries the id of the person who was clicked.
        long id = host.top().getIntent().getLongExtra("id", 0);
        // The name line is the first name followed by ", ", for example "Вера, " for first_name
        // "Вера".
        assertEquals(StubServer.get().profile(id).getString("first_name") + ", ", shown);
        host.assertShown(shown);
    }

    @Test
    public void scrollingTheCarouselReachesEveryoneOnce() {
        // more people than the five of a page
        long olga = OtherUser.join("Ольга").id;
        MainActivity main = peopleList();
        RecyclerView list = carousel(main);
        List<Object> ids = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        // At most 50 drags. The loop stops once every adapter position seen equals the adapter's
        // current item count.
        for (int step = 0; step < 50 && seen.size() < list.getAdapter().getItemCount(); step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                // A position counts once, since HashSet.add is false on a repeat, so only the
                // first tag seen for each position is recorded.
                if (seen.add(list.getChildAdapterPosition(item))) {
                    ids.add(item.getTag());
                }
            }
            // A right-to-left drag from 90% to 10% of the width, along the vertical middle.
            Touch.drag(host, list, list.getWidth() * 0.9f, list.getHeight() / 2f, list.getWidth() * 0.1f, list.getHeight() / 2f);
        }
        // The list and its set have equal sizes only when no person was loaded twice at different
        // positions.
        assertEquals(ids.size(), new HashSet<>(ids).size());
        for (long seed = 1; seed <= 5; seed++) {
            // The tags are compared as Long, so ids 1 to 5 must all be present.
            assertTrue("person " + seed + " in " + ids, ids.contains(seed));
        }
        assertTrue(ids.contains(olga));
        // The signed-in user never appears among the people.
        assertFalse(ids.contains(host.userId()));
    }

    @Test
    public void droppingAPersonOntoTabCOpensTheChatWithThem() {
        MainActivity main = peopleList();
        // The first person's item view, whose tag holds their id.
        View avatar = carousel(main).findViewHolderForAdapterPosition(0).itemView;
        Touch.dragAndDrop(avatar, main.findViewById(R.id.tab_c));
        ChatActivity chat = host.await(ChatActivity.class);
        // The chat opened by the drop is with the dragged person.
        assertEquals(avatar.getTag(), chat.getIntent().getLongExtra("id", 0));
    }

    @Test
    public void aReportFromTheProfileReachesTheServerAndClosesIt() throws Exception {
        MainActivity main = peopleList();
        host.clickItem(R.id.recycler_view, 0);
        OtherUserProfileActivity profile = host.await(OtherUserProfileActivity.class);
        long id = profile.getIntent().getLongExtra("id", 0);
        host.click(R.id.fragment_other_user_profile_image_view_three_points);
        Touch.text(profile.findViewById(R.id.complaint_alert_view), "Спам").performClick();
        host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        host.await(MainActivity.class);
        // After the report, the app returns to the people list it came from.
        assertTrue(content(main) instanceof PeopleListFragment);
        List<JSONObject> complaints = StubServer.get().complaints();
        JSONObject last = complaints.get(complaints.size() - 1);
        assertEquals(host.userId(), last.getLong("from_user_id"));
        assertEquals(id, last.getLong("user_id"));
        // The reason tapped here is sent as complaint id 1.
        assertEquals(1, last.getLong("complaint_id"));
    }
}
