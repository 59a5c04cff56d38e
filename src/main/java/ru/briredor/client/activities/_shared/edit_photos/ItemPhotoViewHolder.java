/*
 * Holder for one photo tile: it sizes the tile from the adapter's width and height, and reports
 * its bound file path when the remove button is tapped.
 */
package ru.briredor.client.activities._shared.edit_photos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.ixtalia.uitools.resources.ResourceHelper;

class ItemPhotoViewHolder extends RecyclerView.ViewHolder {
    RoundingAllCornersInTheImageView rsiView;
    /**
     * Set by onBindViewHolder; the remove listener reads it at click time, so a recycled holder
     * reports the path it currently shows.
     */
    String filePath;

    public ItemPhotoViewHolder(View itemView, final PhotosAdapter photosAdapter) {
        super(itemView);
        final RelativeLayout mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
        // The outer box is the photo size plus 20 dp on each axis, converted to pixels by density;
        // for example, width 80 at density 2 gives (80+20)*2 = 200 px.
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) ((photosAdapter.width + 20) *
                itemView.getContext().getResources().getDisplayMetrics().density), (int) ((photosAdapter.height + 20) *
                itemView.getContext().getResources().getDisplayMetrics().density)));

        rsiView = (RoundingAllCornersInTheImageView) itemView.findViewById(R.id.rounded_square_image_view);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                ((int) (photosAdapter.width * itemView.getContext().getResources().getDisplayMetrics().density), (int) (photosAdapter.height
                        * itemView.getContext().getResources().getDisplayMetrics().density));
        // A 10 dp margin on every side makes the image plus its margins fill the outer box
        // exactly: 80*2 + 10*2 + 10*2 = 200 px.
        params.setMargins((int) (10 * itemView.getContext().getResources().getDisplayMetrics().density),
                (int) (10 * itemView.getContext().getResources().getDisplayMetrics().density),
                (int) (10 * itemView.getContext().getResources().getDisplayMetrics().density),
                (int) (10 * itemView.getContext().getResources().getDisplayMetrics().density));
        rsiView.setLayoutParams(params);

        final View removeButton = itemView.findViewById(R.id.button_remove);
        ResourceHelper.setVectorBackground(removeButton, R.drawable.remove_photo);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosAdapter.removeButtonClicked(filePath);
            }
        });
    }
}
