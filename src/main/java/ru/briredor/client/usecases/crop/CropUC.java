/*
 * Use case that hands cropped images to CropStorage and turns its StorageException into
 * UCException. saveCropImage passes a callback, so the storage supplies the output stream and the
 * bitmap is written into it as JPEG. getTempFileName just relays the storage's temporary file
 * name.
 */
package ru.briredor.client.usecases.crop;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

import ru.briredor.client.storage.crop.CropStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.usecases.exception.UCException;

public class CropUC {

    private Context context;
    private CropStorage cropStorage;

    public CropUC(Context context, CropStorage cropStorage) {
        this.context = context;
        this.cropStorage = cropStorage;
    }

    public String getTempFileName() throws UCException {
        try {
            return cropStorage.getTempFileName();
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Always returns null on success. The bitmap is only encoded when the storage calls
     * fillStream.
     */
    public Void saveCropImage(final Bitmap bitmap) throws UCException {
        try {
            cropStorage.saveCropImage(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
            return null;
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }
}
