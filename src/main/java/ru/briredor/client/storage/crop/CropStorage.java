/*
 * Manages two fixed image files in the app's internal files directory:
 * CropStorage/TEMP_RESIZE/resize_image and CropStorage/crop_image/crop_image. Callers write a file
 * by passing a callback that fills an output stream opened here, and each save replaces the
 * previous content. The constructor creates the directories so that the later stream opening has a
 * parent folder.
 */
package ru.briredor.client.storage.crop;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.briredor.client.storage.exception.StorageException;

public class CropStorage {

    private final File tempResizeDir;
    private static final String TEMP_RESIZE = "TEMP_RESIZE";
    private final String TEMP_RESIZE_FILE_NAME = "resize_image";
    private final String CROP_IMAGE_FILE_NAME = "crop_image";

    private final File cropImageDir;

    private Context context;

    public CropStorage(Context context) {
        this.context = context;

        // getFilesDir is the app's private internal storage directory.
        File photosFilesDir = context.getFilesDir();
        File cropDit = new File(photosFilesDir, "CropStorage");
        // The mkdirs result is ignored; if the folder cannot be made, the later FileOutputStream
        // throws FileNotFoundException, which is rethrown as StorageException.
        if (!cropDit.exists()) {
            cropDit.mkdirs();
        }

        tempResizeDir = new File(cropDit, TEMP_RESIZE);
        if (!tempResizeDir.exists()) {
            tempResizeDir.mkdirs();
        }

        // The folder uses the same constant as the file name, which gives the path
        // crop_image/crop_image.
        cropImageDir = new File(cropDit, CROP_IMAGE_FILE_NAME);
        if (!cropImageDir.exists()) {
            cropImageDir.mkdirs();
        }
    }

    /**
     * Returns the absolute path only once a temp resize file exists, for example after
     * saveTempResizeFile; otherwise it throws StorageException.
     */
    public String getTempFileName() throws StorageException {
        File tempFile = new File(tempResizeDir, TEMP_RESIZE_FILE_NAME);
        if (!tempFile.exists())
            throw new StorageException("File not found");

        return tempFile.getAbsolutePath();
    }

    public void saveTempResizeFile(FillStreamCallback callback) throws StorageException {
        OutputStream os;
        try {
            // FileOutputStream truncates an existing file, so a save overwrites the earlier image.
            os = new FileOutputStream(getTempResizeFile());
            try{
                callback.fillStream(os);
            } finally{
                // Closing in finally releases the file even when the callback throws; that
                // IOException then reaches the catch below.
                os.close();
            }
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    public void saveCropImage(FillStreamCallback callback) throws StorageException {
        OutputStream os;
        try {
            os = new FileOutputStream(getCropFile());
            try{
                callback.fillStream(os);
            } finally{
                os.close();
            }
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Returns the File whether or not it exists, unlike getTempFileName, which checks.
     */
    public File getCropFile() {
        return new File(cropImageDir, CROP_IMAGE_FILE_NAME);
    }

    private File getTempResizeFile() {
        return new File(tempResizeDir, TEMP_RESIZE_FILE_NAME);
    }

    /**
     * Implementations write image bytes into the given stream; the storage opens and closes it and
     * rethrows any IOException as StorageException.
     */
    public interface FillStreamCallback {
        void fillStream(OutputStream os) throws IOException;
    }
}
