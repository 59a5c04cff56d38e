/*
 * View holder for one photo cell. It sizes the cell and its rounded image from the adapter's width
 * and height in dp, and sends the remove button's taps, with the cell's current path, to the
 * adapter. The path and the image are filled in later by onBindViewHolder.
 */
package ru.briredor.client.activities.view_pin.create_pin_view.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import ru.briredor.client.R;
import ru.briredor.client.tools.views.roundedimage.RoundingAllCornersInTheImageView;
import ru.ixtalia.uitools.resources.ResourceHelper;

// Это класс ViewHolder (используемый из RecyclerView), предназначенный для отображения одной фотографии
class ItemPhotoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set on every bind, so the remove listener reports the photo shown now, not the one the
     * holder first displayed.
     */
    String filePath;  //путь к файлу
    RoundingAllCornersInTheImageView rsiView;  //представление изображения

    // ##################################################  IMPLEMENTATION START ###################################################################  //

    public ItemPhotoViewHolder(View itemView, final PhotosViewAdapter photosAdapter) {
        super(itemView);
        // размер текущего "холста": фото плюс отступы по 10 dp с каждой стороны
        RelativeLayout mainLayout = itemView.findViewById(R.id.main_layout);
        // Sizes are read from the adapter only once, here, and converted from dp to pixels; with
        // 80 by 80 and density 2.0 the cell is (80 + 20) * 2 = 200 px square.
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                (int) ((photosAdapter.width + 10 + 10) * itemView.getContext().getResources().getDisplayMetrics().density),
                (int) ((photosAdapter.height + 10 + 10) * itemView.getContext().getResources().getDisplayMetrics().density));
        mainLayout.setLayoutParams(mainLayoutParams);



        rsiView = itemView.findViewById(R.id.rounded_square_image_view);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams((int)
                (photosAdapter.width * itemView.getContext().getResources().getDisplayMetrics().density),
                (int) (photosAdapter.height * itemView.getContext().getResources().getDisplayMetrics().density));
        // The 10 dp margins on each side fill the 20 dp extra in the cell: at density 2.0 the
        // image is 160 px with 20 px on every side.
        iconLayoutParams.setMargins((int) (10 * itemView.getContext().getResources().getDisplayMetrics().density), (int) (10 * itemView.getContext().getResources().getDisplayMetrics().density),
                (int) (10 * itemView.getContext().getResources().getDisplayMetrics().density), (int) (10 * itemView.getContext().getResources().getDisplayMetrics().density));
        rsiView.setLayoutParams(iconLayoutParams);


        View buttonRemove = itemView.findViewById(R.id.button_remove);
        ResourceHelper.setVectorBackground(buttonRemove, R.drawable.remove_photo);
        buttonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosAdapter.removeButtonClicked(filePath);
            }
        });
    }

}
