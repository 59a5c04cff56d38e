/*
 * Builds a MessageAdapter directly, with no activity, and fills it with four messages from one
 * sender at fixed times. It then binds single rows by hand to read the visibility of each row's
 * date line. Each later position tests one kind of change: the same day, a new month, and a new
 * year with the same day and month.
 */
package ru.briredor.client.activities.people;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import ru.briredor.client.HostRunner;
import ru.briredor.client.R;
import ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.message.MessageAdapter;
import ru.briredor.client.entities.chat.MessageOrMeet;

import static org.junit.Assert.assertEquals;

/**
 * A chat shows a date line above the first message of each day, and only there.
 */
@RunWith(HostRunner.class)
public class ChatDatesTest {

    @Test
    public void dateLineComesWithEachNewDay() {
        MessageAdapter adapter = new MessageAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(2, "Анна", Arrays.asList(message(1, 2018, Calendar.JANUARY, 5, 10),
                message(2, 2018, Calendar.JANUARY, 5, 12), message(3, 2018, Calendar.FEBRUARY, 5, 9),
                message(4, 2019, Calendar.FEBRUARY, 5, 9)), false);

        // Message 2 falls on the same day as message 1, so its date line is gone.
        assertEquals(View.GONE, dateLine(adapter, 1));
        assertEquals(View.VISIBLE, dateLine(adapter, 2));
        // Same day and month as message 3 but a year later, so comparing only the day and month
        // would not tell them apart.
        assertEquals(View.VISIBLE, dateLine(adapter, 3));
    }

    private static MessageOrMeet message(long id, int year, int month, int day, int hour) {
        Calendar at = Calendar.getInstance();
        // Minutes are set to 0; seconds and milliseconds keep the current time's values, which
        // does not affect which day a message falls on.
        at.set(year, month, day, hour, 0);
        return new MessageOrMeet(2, id, "Привет", at, false);
    }

    private static int dateLine(MessageAdapter adapter, int position) {
        // A bare FrameLayout serves as the parent for the new row, and the position's view type
        // picks the holder, as a RecyclerView would.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(position));
        adapter.onBindViewHolder(row, position);
        return row.itemView.findViewById(R.id.chat_list_view_date).getVisibility();
    }
}
