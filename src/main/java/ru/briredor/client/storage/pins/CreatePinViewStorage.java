/*
 * Keeps the draft of a pin view between screens: message and coordinates go in the
 * "create_pin_view" preferences file, photos go as files in a private directory under the app's
 * files dir, and one reusable temp file sits beside them. Photos are written through
 * FillStreamCallback into the first free numbered name and listed back newest number first. They
 * are removed one by one, or all at once by clearPinView, which also drops the three preference
 * keys.
 */
package ru.briredor.client.storage.pins;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class CreatePinViewStorage {

    private static final String CREATE_PIN_VIEW_PHOTOS = "CreatePinViewPhotos";
    private static final String TEMP = "TEMP";

    private final String FILE_NAME_CREATE_PIN_VIEW = "create_pin_view";

    private final String KEY_MESSAGE = "pin_view_message";
    private final String KEY_LATITUDE = "latitude";
    private final String KEY_LONGITUDE = "longitude";
    private final String TEMP_FILE_NAME = "picture";

    private Context context;
    private SharedPreferencesStorage sharedPreferences;

    private final File photosDir;
    private final File tempDir;

    /**
     * Creates CreatePinViewStorage/CreatePinViewPhotos and CreatePinViewStorage/TEMP under
     * getFilesDir when absent; later file operations assume both directories exist.
     */
    public CreatePinViewStorage(Context appContext) {
        this.context = appContext;
        this.sharedPreferences = new SharedPreferencesStorage(appContext, FILE_NAME_CREATE_PIN_VIEW);

        final File photosFilesDir = appContext.getFilesDir();
        final File profileDit = new File(photosFilesDir, "CreatePinViewStorage");
        if (!profileDit.exists())
            profileDit.mkdirs();

        this.photosDir = new File(profileDit, CREATE_PIN_VIEW_PHOTOS);
        if (!photosDir.exists())
            photosDir.mkdirs();

        this.tempDir = new File(profileDit, TEMP);
        if (!tempDir.exists())
            tempDir.mkdirs();
    }

    public void savePinViewMessage(String message) {
        sharedPreferences.saveSharedPrefString(KEY_MESSAGE, message);
    }

    public void saveCoordinate(double latitude, double longitude) {
        sharedPreferences.saveSharedPrefDouble(KEY_LATITUDE, latitude);
        sharedPreferences.saveSharedPrefDouble(KEY_LONGITUDE, longitude);
    }

    /**
     * Opens a stream on a newly picked file and hands it to the callback. The stream is closed in
     * finally even when fillStream throws, and both open and write failures surface as
     * StorageException.
     */
    public void saveNewPhotoToFile(FillStreamCallback callback) throws StorageException {

        try {
            File f = getPlaceForNewFile();

            OutputStream os = new FileOutputStream(f);
            try {
                callback.fillStream(os);
            } finally {
                os.close();
            }
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        } catch (IOException e) {
            throw new StorageException(e);
        }

    }

    /**
     * Tries avatar_00001, avatar_00002 and so on, and returns the first name not on disk, so gaps
     * are reused: with 00001 and 00003 present, 00002 comes back. The %05d padding keeps names
     * equal in length up to 99999, which lets the plain string sort in getPhotosPath match numeric
     * order.
     */
    private File getPlaceForNewFile() {
        for (int i = 1; ; i++) {
            String filename = "avatar_" + String.format(Locale.UK, "%05d", i);
            File f = new File(photosDir, filename);

            if (!f.exists())
                return f;
        }
    }

    public String getPinViewMessage() {
        return sharedPreferences.getSharedPrefString(KEY_MESSAGE);
    }

    public double getPinViewLatitude() {
        return sharedPreferences.getSharedPrefDouble(KEY_LATITUDE);
    }

    public double getPinViewLongitude() {
        return sharedPreferences.getSharedPrefDouble(KEY_LONGITUDE);
    }

    /**
     * Sorts names ascending and walks the list backwards, so the highest number comes first:
     * avatar_00001 and avatar_00002 yield the path of 00002, then 00001. Any entry named "picture"
     * is skipped, and the result holds absolute paths.
     */
    public List<String> getPhotosPath() {
        List<String> fileNames = ArrayHelper.toList(photosDir.list());
        Collections.sort(fileNames);

        List<String> res = new ArrayList<String>(fileNames.size());
        for (int i = fileNames.size(); i > 0; i--) {
            if (!TEMP_FILE_NAME.equals(fileNames.get(i - 1))) {
                final File f = new File(photosDir, fileNames.get(i - 1));
                res.add(f.getAbsolutePath());
            }
        }
        return res;
    }

    public void clearPinView() {
        clearPinViewMessage();
        clearPinViewLatitude();
        clearPinViewLongitude();
        removeAllPhotos();
    }

    public void clearPinViewMessage() {
        sharedPreferences.removePref(KEY_MESSAGE);
    }

    public void clearPinViewLatitude() {
        sharedPreferences.removePref(KEY_LATITUDE);
    }

    public void clearPinViewLongitude() {
        sharedPreferences.removePref(KEY_LONGITUDE);
    }

    public void removePhoto(String filePath) throws StorageException {

        // Only paths whose string starts with the photos directory's absolute path are accepted;
        // any other path throws StorageException. A path that passes but no longer exists is
        // ignored.
        if (!filePath.startsWith(photosDir.getAbsolutePath()))
            throw new StorageException("File not from photos folder: " + filePath);
        final File f = new File(filePath);

        if (f.exists())
            f.delete();
    }

    private void removeAllPhotos() {

        final List<String> fileNames = ArrayHelper.toList(photosDir.list());
        for (String fileName : fileNames) {
            final File f = new File(photosDir, fileName);
            if (f.exists())
                f.delete();
        }
    }

    public File getTempFile() {
        final File f = new File(tempDir, TEMP_FILE_NAME);
        return f;
    }

    /**
     * Deletes any leftover temp file and returns the same path getTempFile gives, so both calls
     * refer to one file and a new capture starts empty.
     */
    public File prepareTempFileForNewPhoto() {
        final File f = new File(tempDir, TEMP_FILE_NAME);
        if (f.exists())
            f.delete();
        return f;
    }

    public interface FillStreamCallback {
        void fillStream(OutputStream os) throws IOException;
    }
}
