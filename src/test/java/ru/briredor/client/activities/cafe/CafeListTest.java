/*
 * Exercises the cafe list that button_list opens on tab M, and its search field. shown() reads the
 * names straight from the ListView's adapter, so checks on order and count do not depend on which
 * rows are laid out. The search test types into the field and compares the adapter's contents
 * after each change.
 */
package ru.briredor.client.activities.cafe;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.briredor.client.Host;
import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.Touch;
import ru.briredor.client.activities.main.m.map.cafe_profile.CafeProfileActivity;
import ru.briredor.client.entities.cafes.cafe_list.CafePreview;

import static org.junit.Assert.assertEquals;

/** The cafe list of tab M, its search and its paging. */
@RunWith(HostRunner.class)
public class CafeListTest {

    private final Host host = new Host();

    @Test
    public void listShowsNearestFirstAndRowOpensTheCafe() {
        host.signIn("Вера");
        host.click(R.id.button_list);
        // Nearest first: the asserted rows place Nikolskaya (352 m) above Tverskaya (471 m), the
        // same order as the distances.
        assertEquals(names("Coffee Point на Никольской", "Coffee Point на Тверской", "Tea House на Мясницкой",
                "Tea House на Арбате", "Bakery 24 на Покровке"), shown());
        host.assertShown("[Coffee Point на Никольской] [352.0 м] [ул. Никольская, 10]");

        // Row index 1 is Tverskaya, given the order checked above; the tap goes to that row's
        // linear_layout child.
        Touch.tapRow(host, R.id.cafe_list_view_layout, 1, R.id.linear_layout);
        host.await(CafeProfileActivity.class);
        host.assertShown("[Coffee Point] [471.0 м] [ул. Тверская, 7] [8:00-22:00]");
    }

    @Test
    public void searchStartsAtThreeLettersAndItsPagesStayFiltered() {
        host.signIn("Вера");
        host.click(R.id.button_list);
        host.type(R.id.search_edit_text, "Te");
        // Two letters do not filter: all five cafes remain.
        assertEquals(5, shown().size());

        // both hits fit on the screen, so the list at once asks for the page after them
        host.type(R.id.search_edit_text, "Tea");
        assertEquals(names("Tea House на Мясницкой", "Tea House на Арбате"), shown());

        host.type(R.id.search_edit_text, "Te");
        // Going back to two letters brings back the full list of five.
        assertEquals(5, shown().size());
    }

    private List<String> shown() {
        ListAdapter adapter = ((ListView) host.top().findViewById(R.id.cafe_list_view_layout)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are cast to CafePreview; an adapter holding any other type would throw
            // ClassCastException here.
            names.add(((CafePreview) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static List<String> names(String... names) {
        return Arrays.asList(names);
    }
}
