/*
 * Feeds the photo row. Position 0 is always the add cell and every later position is a photo, so
 * the row holds one item more than there are paths. The adapter builds the matching holder for
 * each view type, binds paths to photo holders, and passes add and remove taps to its Callback.
 * width and height are public so holders can read them while being built.
 */
package ru.briredor.client.activities.view_pin.create_pin_view.views;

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

// Это RecyclerView.Adapter (в RecyclerView), который используется для работы с изображениями
public class PhotosViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Callback callback;
    private Context context;
    private List<String> photoPaths = new ArrayList<>();  //список путей изображений

    public int width;  //ширина
    public int height;  //высота

    // Типы элементов списка
    private final int ITEM_TYPE_ADD = 1;
    private final int ITEM_TYPE_PHOTO = 2;

    // ##################################################  IMPLEMENTATION START ###################################################################  //

    public PhotosViewAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    // Этот метод должен возвращать подходящий экземпляр RecyclerView.ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  // для получения макета
        RecyclerView.ViewHolder vh;
        // getItemViewType returns only the two constants, so the exception branch is reached only
        // if some other view type is passed in.
        if (viewType == ITEM_TYPE_ADD) {
            View v = inflater.inflate(R.layout.edit_photos_item_add, parent, false);
            vh = new ItemAddViewHolder(v, this);
        } else if (viewType == ITEM_TYPE_PHOTO) {
            View v = inflater.inflate(R.layout.edit_photos_item_photo, parent, false);
            vh = new ItemPhotoViewHolder(v, this);
        } else {
            throw new RuntimeException("Invalid viewType");
        }
        return vh;
    }

    // Заполняет элемент списка данными
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Add holders need no binding. For photos the position is shifted by one: with two paths,
        // positions 1 and 2 read indexes 0 and 1.
        if (holder instanceof ItemPhotoViewHolder) {
            ItemPhotoViewHolder vh = (ItemPhotoViewHolder) holder;
            String imagePath = photoPaths.get(position - 1);  // первый элемент списка - кнопка добавления
            vh.rsiView.loadWithGlide(Uri.fromFile(new File(imagePath)), false, false);
            vh.filePath = imagePath;
        }
    }

    // возвращает количество изображений + элемент добавления
    @Override
    public int getItemCount() {
        // Never less than one, so the add cell shows even when there are no photos.
        return photoPaths.size() + 1;
    }

    // возвращает вид "add" или "photo"
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_ADD : ITEM_TYPE_PHOTO;
    }

    // Публичный метод для установки списка путей изображений
    public void setData(List<String> images) {
        // Copies the caller's list into the adapter's own list, so later changes to it are not
        // seen, and a null list throws from addAll. The whole row is then redrawn.
        photoPaths.clear();
        photoPaths.addAll(images);
        notifyDataSetChanged();
    }
    public void setPhotosParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void onItemAddClick() {
        callback.onAddClicked();
    }

    public void removeButtonClicked(String filePath) {
        callback.onRemoveClicked(filePath);
    }


    public interface Callback {
        void onAddClicked();

        void onRemoveClicked(String filePath);
    }
}
