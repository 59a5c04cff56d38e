/*
 * Shows photo previews in a horizontally scrolling RecyclerView whose adapter is created once in
 * the constructor; setData hands each new list of photo paths to that same adapter.
 */
package ru.briredor.client.tools.views.photos_view.preview_photos_view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.List;

/**
 * Горизонтальная лента превью фотографий по путям к файлам.
 */
public class PreviewPhotosView extends RecyclerView {

    private PreviewPhotosViewAdapter adapter;

    public PreviewPhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The last argument false keeps the natural left-to-right order instead of reversing the
        // items.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PreviewPhotosViewAdapter(context);
        setAdapter(adapter);
    }

    public void setData(List<String> photos) {
        adapter.setPhotosList(photos);
    }
}
