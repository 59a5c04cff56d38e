/*
 * Feeds a RecyclerView with one add tile at position 0 followed by one tile per photo path, so
 * adapter position p shows path p - 1. Clicks from holders come back through onItemAddClick and
 * removeButtonClicked and go out through the Callback given at construction. Drag moves swap paths
 * in the list, and onItemChange rebinds everything so the highlighted first photo follows the new
 * order.
 */
package ru.briredor.client.activities._shared.edit_photos;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briredor.client.R;

class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    private Callback callback;
    private final int ITEM_TYPE_ADD = 1;
    private final int ITEM_TYPE_PHOTO = 2;
    /**
     * Only photo paths are stored; the add tile exists only through the +1 in getItemCount.
     */
    private List<String> photoPaths = new ArrayList<>();

    public int width;
    public int height;


    public PhotosAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == ITEM_TYPE_ADD) {
            View v = inflater.inflate(R.layout.edit_photos_item_add, parent, false);
            holder = new ItemAddViewHolder(v, this);
        } else if (viewType == ITEM_TYPE_PHOTO) {
            View v = inflater.inflate(R.layout.edit_photos_item_photo, parent, false);
            holder = new ItemPhotoViewHolder(v, this);
        } else {
            // Only the two types returned by getItemViewType are expected here.
            throw new RuntimeException("Invalid viewType");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemPhotoViewHolder) {
            ItemPhotoViewHolder vh = (ItemPhotoViewHolder)holder;
            // Position 1 maps to index 0; the add tile never reaches this line because of the
            // instanceof check.
            final String imagePath = photoPaths.get(position - 1);
            // Only the first photo is drawn with the blue contour.
            final boolean isBlueContour = position == 1;
            vh.rsiView.loadWithGlide(Uri.fromFile(new File(imagePath)), false, isBlueContour);
            vh.filePath = imagePath;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields 1, so only the add tile is shown.
        return photoPaths.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_ADD;
        }
        return ITEM_TYPE_PHOTO;
    }

    public void setData(List<String> images) {
        this.photoPaths.clear();
        this.photoPaths.addAll(images);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so edits made by the caller change the adapter without any
     * notify.
     */
    public List<String> getDate() {
        return (photoPaths);
    }

    public void onItemAddClick() {
        callback.onAddClicked();
    }

    public void removeButtonClicked(String filePath) {
        callback.onRemoveClicked(filePath);
    }

    public void setPhotosParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public interface Callback {
        void onAddClicked();
        void onRemoveClicked(String filePath);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Position 0 is the "add" item and never moves
        if (fromPosition == 0 || toPosition == 0) {
        } else {
            // Adapter positions are shifted down by one to get list indices; for example, a move
            // from 2 to 3 swaps indices 1 and 2.
            Collections.swap(photoPaths, fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemChange() {
        // A full rebind recomputes which tile sits at position 1 and therefore gets the contour.
        notifyDataSetChanged();
    }


}
