/*
 * Wraps a horizontal RecyclerView of pin photos in a FrameLayout. Each constructor inflates
 * edit_photos_view into itself and wires a PhotosViewAdapter, whose add and remove taps are
 * forwarded to the callback given by setCallback. The presenter pushes the paths and the photo
 * size through setDataAndPhotoParams.
 */
package ru.briredor.client.activities.view_pin.create_pin_view.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.activities._shared.edit_photos.EditPhotosView;

// Это FrameLayout с RecyclerView, который используется для работы с изображениями
public class EditPhotosViewForPins extends FrameLayout {

    // Объявления
    private RecyclerView recyclerView;
    private PhotosViewAdapter photosAdapter;
    private EditPhotosView.Callback callback;

    // ##################################################  IMPLEMENTATION START ###################################################################  //

    public EditPhotosViewForPins(@NonNull Context context) {
        super(context);
        init();  //Initialization
    }

    public EditPhotosViewForPins(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();  //Initialization
    }

    public EditPhotosViewForPins(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();  //Initialization
    }

    private void init() {
        // Inflating with this as root attaches the layout as this view's child, so recycler_view
        // can be found on the lines below.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //получаем inflater для layout (который используется ниже)
        inflater.inflate(R.layout.edit_photos_view, this);  //загружаем layout edit_photos_view

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The adapter's callback reads the field at tap time, so setCallback may come after init.
        // It must still come before the first tap, since the field is not checked for null.
        photosAdapter = new PhotosViewAdapter(getContext(), new PhotosViewAdapter.Callback() {
            @Override
            public void onAddClicked() {
                callback.onAddClicked();
            }
            @Override
            public void onRemoveClicked(String filePath) {
                callback.onRemoveClicked(filePath);
            }
        });
        recyclerView.setAdapter(photosAdapter);
    }

    public void setCallback(EditPhotosView.Callback callback) {
        this.callback = callback;
    }

    public void setDataAndPhotoParams(List<String> images, int width, int height) {
        // Paths are set before the size. Holders already built keep the size they read in their
        // constructor, so a changed size shows only on newly created holders.
        photosAdapter.setData(images);
        photosAdapter.setPhotosParams(width, height);
    }

    public interface Callback {
        void onAddClicked();

        void onRemoveClicked(String filePath);
    }
}
