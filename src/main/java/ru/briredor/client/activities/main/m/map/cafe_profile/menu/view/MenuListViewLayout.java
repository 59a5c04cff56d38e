/*
 * A ListView that creates and installs its MenuListViewAdapter when inflated; setMenuList passes
 * each product list to the adapter's setGoodsCafe, and getListViewAdapter hands the adapter out
 * for further setup.
 */
package ru.briredor.client.activities.main.m.map.cafe_profile.menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

import ru.briredor.client.entities.cafes.products.Product;

/**
 * Меню кафе. Адаптер создаётся в конструкторе, чтобы его слушателей можно было задать сразу
 * после findViewById.
 */
public class MenuListViewLayout extends ListView {
    private MenuListViewAdapter adapter;

    public MenuListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new MenuListViewAdapter(context);
        setAdapter(adapter);
    }

    public MenuListViewAdapter getListViewAdapter() {
        return adapter;
    }

    public void setMenuList(List<Product> productList) {
        adapter.setGoodsCafe(productList);
    }
}
