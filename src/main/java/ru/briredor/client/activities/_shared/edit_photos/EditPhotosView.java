/*
 * Horizontal strip of photo thumbnails preceded by an add tile, built by inflating a layout and
 * wiring a RecyclerView to a PhotosAdapter. The adapter's add and remove clicks are forwarded to
 * the Callback set through setCallback, which must be set before the user taps because the
 * forwarding calls it without a null check. Drag reordering is driven by an ItemTouchHelper bound
 * to the same adapter. Callers supply paths and thumbnail size through setDataAndPhotoParams and
 * read the current order back through getDate.
 */
package ru.briredor.client.activities._shared.edit_photos;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.List;

import ru.briredor.client.R;

public class EditPhotosView extends FrameLayout {

    private RecyclerView recyclerView;
    private PhotosAdapter photosAdapter;
    private Callback callback;
    private ItemTouchHelper mItemTouchHelper;

    public EditPhotosView(@NonNull Context context) {
        super(context);
        init();
    }

    public EditPhotosView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditPhotosView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_photos_view, this);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photosAdapter = new PhotosAdapter(getContext(), new PhotosAdapter.Callback() {
            @Override
            public void onAddClicked() {
                callback.onAddClicked();
            }

            @Override
            public void onRemoveClicked(String filePath) {
                callback.onRemoveClicked(filePath);
            }
        });

        // This local name hides the callback field; it only feeds the touch helper, which reorders
        // the adapter's list in place.
        ItemTouchHelper.Callback callback = new EditItemTouchHelperCallback(photosAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(photosAdapter);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Width and height are read only when a photo holder is created, so holders built earlier keep
     * their old size.
     */
    public void setDataAndPhotoParams(List<String> images, int width, int height) {
        photosAdapter.setData(images);
        photosAdapter.setPhotosParams(width, height);
    }

    /**
     * Returns the adapter's own list, so the order reflects any drag reordering the user has done.
     */
    public List<String> getDate() {
        return photosAdapter.getDate();
    }

    public interface Callback {
        void onAddClicked();
        void onRemoveClicked(String filePath);
    }
}
