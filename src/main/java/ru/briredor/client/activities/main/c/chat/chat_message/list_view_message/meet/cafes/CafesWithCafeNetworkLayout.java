package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.List;

import ru.briredor.client.entities.cafes.Cafe;

/**
 * Список кафе выбранной сети, из которого выбирают место встречи. Это FrameLayout, потому что
 * разметка кладёт в него ещё кнопку "назад"; список добавляется первым и лежит под ней.
 */
public class CafesWithCafeNetworkLayout extends FrameLayout {
    private CafesAdapter adapter;

    public CafesWithCafeNetworkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView listView = new ListView(context);
        adapter = new CafesAdapter(context);
        listView.setAdapter(adapter);
        addView(listView);
    }

    public void setData(List<Cafe> cafes) {
        adapter.setData(cafes);
    }

    public void setCafeClickListener(CafesAdapter.CafeClickListener cafeClickListener) {
        adapter.setCafeClickListener(cafeClickListener);
    }
}
