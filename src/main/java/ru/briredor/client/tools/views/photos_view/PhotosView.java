package ru.briredor.client.tools.views.photos_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

/**
 * Листаемые фотографии, одна на страницу. Высоту задаёт тот, кто его размещает.
 */
public class PhotosView extends ViewPager {

    private PhotosPagerAdapter adapter = new PhotosPagerAdapter();

    public PhotosView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public PhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /**
     * An empty list gets one empty page added to it, so it must accept add. With rounded set,
     * the top corners of each photo are rounded.
     */
    public void setImages(List<String> urls, boolean rounded) {
        adapter.setPages(urls, rounded);
    }
}
