/*
 * Holder for the add tile at position 0: it shows the make-photo vector image and turns a tap
 * anywhere on the tile into the adapter's add callback.
 */
package ru.briredor.client.activities._shared.edit_photos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ru.briredor.client.R;
import ru.ixtalia.uitools.resources.ResourceHelper;

class ItemAddViewHolder extends RecyclerView.ViewHolder {

    public ItemAddViewHolder(View itemView, final PhotosAdapter photosAdapter) {
        super(itemView);
        ImageView addPhoto = (ImageView)itemView.findViewById(R.id.image_photo);
        ResourceHelper.setVectorSource(addPhoto, R.drawable.make_photo);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosAdapter.onItemAddClick();
            }
        });
    }
}
