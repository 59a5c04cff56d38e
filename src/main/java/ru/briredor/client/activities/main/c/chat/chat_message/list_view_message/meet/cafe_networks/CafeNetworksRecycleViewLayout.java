/*
 * A RecyclerView that sets itself up when inflated, with a horizontal LinearLayoutManager and its
 * own CafeNetworksAdapter. setData and setItemClickListener only forward to that adapter, so they
 * can be called at any time after inflation.
 */
package ru.briredor.client.activities.main.c.chat.chat_message.list_view_message.meet.cafe_networks;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

import ru.briredor.client.entities.chat.CafeNetworks;

/**
 * Горизонтальная лента: кнопка поиска, затем логотипы сетей кафе.
 */
public class CafeNetworksRecycleViewLayout extends RecyclerView {
    private CafeNetworksAdapter adapter;

    public CafeNetworksRecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // false means the items are not reversed, so the first item sits at the start edge.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CafeNetworksAdapter(context);
        setAdapter(adapter);
    }

    public void setData(List<CafeNetworks> cafeNetworks) {
        adapter.setData(cafeNetworks);
    }

    public void setItemClickListener(CafeNetworksAdapter.ItemClickListener itemClickListener) {
        adapter.setItemClickListener(itemClickListener);
    }
}
