/*
 * The fixed first cell of the photo row: it shows the make_photo drawable and forwards any tap to
 * the adapter's onItemAddClick, which calls the adapter's callback.
 */
package ru.briredor.client.activities.view_pin.create_pin_view.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ru.briredor.client.R;
import ru.ixtalia.uitools.resources.ResourceHelper;

// Это класс ViewHolder (используемый из RecyclerView) для элемента добавления фотографии
class ItemAddViewHolder extends RecyclerView.ViewHolder {

    // ##################################################  IMPLEMENTATION START ###################################################################  //

    public ItemAddViewHolder(View itemView, final PhotosViewAdapter photosAdapter) {
        super(itemView);
        ImageView photo = itemView.findViewById(R.id.image_photo);  // получаем доступ к определенному "id"
        ResourceHelper.setVectorSource(photo, R.drawable.make_photo);
        // The listener sits on the whole item view, not only the image, so the full cell is the
        // tap target.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosAdapter.onItemAddClick();
            }
        });
    }
}
