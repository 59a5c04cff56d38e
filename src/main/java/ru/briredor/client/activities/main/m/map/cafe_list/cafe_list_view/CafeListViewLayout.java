package ru.briredor.client.activities.main.m.map.cafe_list.cafe_list_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import ru.briredor.client.entities.cafes.cafe_list.CafePreview;

/**
 * Список кафе с подгрузкой: когда видна последняя строка, слушатель получает число уже
 * загруженных кафе как смещение следующей страницы, один раз на каждое новое число.
 */
public class CafeListViewLayout extends ListView {
    private CafeListViewAdapter adapter;
    private ListViewScrollListener listViewScrollListener;
    private int lastOffset;

    public CafeListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CafeListViewAdapter(context);
        setAdapter(adapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ListView calls this on every layout too, so the same count is reported once.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount != lastOffset && listViewScrollListener != null) {
                    lastOffset = totalItemCount;
                    listViewScrollListener.onScrollLastItem(totalItemCount);
                }
            }
        });
    }

    public CafeListViewAdapter getListViewAdapter() {
        return adapter;
    }

    public void setCafeList(List<CafePreview> cafeList) {
        lastOffset = 0;
        adapter.setCafesAndNeedUpdate(cafeList);
    }

    public void setListViewScrollListener(ListViewScrollListener listViewScrollListener) {
        this.listViewScrollListener = listViewScrollListener;
    }

    public interface ListViewScrollListener {
        void onScrollLastItem(int offset);
    }
}
