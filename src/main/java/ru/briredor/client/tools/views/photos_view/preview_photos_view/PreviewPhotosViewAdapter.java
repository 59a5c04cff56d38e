/*
 * Shows local image files: setPhotosList copies the given paths into the adapter's own list and
 * redraws, and each bound row turns its path into a file Uri that the rounded image view loads
 * through Glide with caching off and no contour.
 */
package ru.briredor.client.tools.views.photos_view.preview_photos_view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;

public class PreviewPhotosViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled only by copying in setPhotosList, so later changes to the caller's list do not reach
     * the adapter until it is set again.
     */
    private List<String> photosList = new ArrayList<>();
    private Context context;

    public PreviewPhotosViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.preview_photos_view_item_photo, parent, false);
        return new ItemPhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds ItemPhotoViewHolder.
        ItemPhotoViewHolder itemPhotoViewHolder = (ItemPhotoViewHolder) holder;
        String imagePath = photosList.get(position);
        // Passing false for useCache gives each load a time-based signature, so a file rewritten
        // under the same path is read again rather than served from Glide's cache.
        itemPhotoViewHolder.rsiView.loadWithGlide(Uri.fromFile(new File(imagePath)), false, false);
    }

    @Override
    public int getItemCount() {
        return photosList.size();
    }

    public void setPhotosList(List<String> photosList) {
        this.photosList.clear();
        this.photosList.addAll(photosList);
        notifyDataSetChanged();
    }

    class ItemPhotoViewHolder extends RecyclerView.ViewHolder {

        RoundingAllCornersInTheImageView rsiView;

        public ItemPhotoViewHolder(View itemView) {
            super(itemView);
            rsiView = (RoundingAllCornersInTheImageView) itemView.findViewById(R.id.rounded_square_image_view);
        }
    }
}
