package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

import ru.briredor.client.entities.cafes.Cafe;

/**
 * Список кафе выбранной сети, из которого выбирают место встречи.
 */
public class CafesWithCafeNetworkLayout extends ListView {
    private CafesAdapter adapter;

    public CafesWithCafeNetworkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CafesAdapter(context);
        setAdapter(adapter);
    }

    public void setData(List<Cafe> cafes) {
        adapter.setData(cafes);
    }

    public void setCafeClickListener(CafesAdapter.CafeClickListener cafeClickListener) {
        adapter.setCafeClickListener(cafeClickListener);
    }
}
