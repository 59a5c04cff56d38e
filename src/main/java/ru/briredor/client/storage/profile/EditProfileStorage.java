/*
 * Holds an editable copy of the user's profile in the "edit_user_profile" preferences file: about
 * text, an ISO birthday, gender as a localized string, language ids and an ordered photo list,
 * with photo files under ProfileStorage/EditUserPhotos. The photo list is kept as three
 * space-separated strings of ids, orders and paths that stay aligned by position.
 * getUserPhotoDescriptionsList splits them back, and every write rebuilds or appends to all three
 * together. saveCopyProfile fills the copy from existing photos, saveNewPhotoToFile adds a
 * captured one at the front, and removePhoto renumbers the rest.
 */
package ru.briredor.client.storage.profile;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.profile.PhotoDescription;
import ru.briredor.client.storage.R;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class EditProfileStorage {
    private static final String EDIT_USER_PHOTOS = "EditUserPhotos";
    private static final String TEMP = "TEMP";

    /**
     * Id stored for photos added through saveNewPhotoToFile, setting them apart from photos copied
     * in with their existing ids.
     */
    private final long ID_NEW_PHOTO = -1;

    private final String FILE_NAME_USER_PROFILE = "edit_user_profile";

    private final String KEY_ABOUT = "user_about";
    private final String KEY_USER_BIRTHDAY = "user_birthday";
    private final String KEY_SEX = "user_sex";
    private final String KEY_LANGUAGE_IDS = "user_language_ids";
    private final String KEY_PHOTO_DESCRIPTION_IDS = "photo_description_ids";
    private final String KEY_PHOTO_DESCRIPTION_ORDERS = "photo_description_orders";
    private final String KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH = "photo_description_file_names_path";
    private final String TEMP_FILE_NAME = "picture";

    private Context context;
    private SharedPreferencesStorage sharedPreferences;

    private final File photosDir;
    private final File tempDir;

    public EditProfileStorage(Context appContext) {
        this.context = appContext;
        this.sharedPreferences = new SharedPreferencesStorage(appContext, FILE_NAME_USER_PROFILE);

        final File photosFilesDir = appContext.getFilesDir();
        final File profileDit = new File(photosFilesDir, "ProfileStorage");
        if (!profileDit.exists())
            profileDit.mkdirs();

        this.photosDir = new File(profileDit, EDIT_USER_PHOTOS);
        if (!photosDir.exists())
            photosDir.mkdirs();

        this.tempDir = new File(profileDit, TEMP);
        if (!tempDir.exists())
            tempDir.mkdirs();
    }

    /**
     * Each part goes through its own setter in turn. Copying the photos comes last and is the only
     * step that can throw StorageException, by which point the other fields are already saved.
     */
    public void saveCopyProfile(String about, Calendar birthday, Gender gender, List<Long> langIds, List<PhotoDescription> photoDescriptionsList) throws StorageException {
        saveAbout(about);
        saveBirthday(birthday);
        saveSex(gender);
        saveLanguageIds(langIds);
        copyPhotos(photoDescriptionsList);
    }

    public void saveAbout(String about) {
        sharedPreferences.saveSharedPrefString(KEY_ABOUT, about);
    }

    public void saveBirthday(Calendar birthday) {
        sharedPreferences.saveSharedPrefString(KEY_USER_BIRTHDAY, CalendarHelper.toISOFormat(birthday));
    }

    /**
     * Stores the localized male or female resource string, not the enum name; any gender other
     * than Male is written as the female string.
     */
    public void saveSex(Gender gender) {
        if (gender == Gender.Male) {
            sharedPreferences.saveSharedPrefString(KEY_SEX, context.getResources().getString(R.string.male));
        } else {
            sharedPreferences.saveSharedPrefString(KEY_SEX, context.getResources().getString(R.string.female));
        }
    }

    public void saveLanguageIds(List<Long> langIDs) {
        sharedPreferences.saveSharedPrefLongList(KEY_LANGUAGE_IDS, langIDs);
    }

    /**
     * For each description, the target is the photos directory path followed by the source file's
     * last path segment, so /x/y/photo_00002 becomes that directory plus /photo_00002, and a file
     * already there is overwritten. The entry keeps its id and order and is appended to whatever
     * list is already stored. It is recorded before the bytes are copied, 1024 at a time until
     * read stops returning a positive count.
     */
    private void copyPhotos(List<PhotoDescription> photoDescriptionsList) throws StorageException {
        for (int i = 0; i < photoDescriptionsList.size(); i++) {
            long id = photoDescriptionsList.get(i).getId();
            int order = photoDescriptionsList.get(i).getOrder();
            String fileNamePath = parseAbsFileNameForEditProfileStorageFileName(photoDescriptionsList.get(i).getFileNamePath());
            savePhotoDescriptionWithOrder(new PhotoDescription(id, order, fileNamePath));

            try {
                InputStream is = new FileInputStream(photoDescriptionsList.get(i).getFileNamePath());
                try {
                    OutputStream os = new FileOutputStream(new File(fileNamePath));
                    try {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            } catch (FileNotFoundException e) {
                throw new StorageException(e);
            } catch (IOException e) {
                throw new StorageException(e);
            }

        }
    }

    /**
     * Appends one entry to each of the three strings with a leading space; starting from nothing,
     * id 7 with order 1 gives " 7" and " 1", and the leading space is trimmed on read. Stored
     * strings are reused only when all three keys are present, otherwise all three restart empty.
     */
    private void savePhotoDescriptionWithOrder(PhotoDescription photoDescription) {
        String ids = "";
        String orders = "";
        String fileNamePath = "";

        if (sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS) != null
                && sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS) != null
                && sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH) != null) {
            ids = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS);
            orders = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS);
            fileNamePath = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH);
        }

        ids += " " + photoDescription.getId();
        orders += " " + photoDescription.getOrder();
        fileNamePath += " " + photoDescription.getFileNamePath();

        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS, String.valueOf(ids));
        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS, String.valueOf(orders));
        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH, String.valueOf(fileNamePath));
    }

    /**
     * Stored photos follow the new one as orders 2, 3 and so on in their old sequence, so stored
     * orders 1 and 2 become 2 and 3. The old list is read before the three keys are overwritten,
     * which the rebuild depends on.
     */
    private void savePhotoDescription(PhotoDescription photoDescription) {
        StringBuilder ids = new StringBuilder();
        StringBuilder orders = new StringBuilder();
        StringBuilder fileNamePath = new StringBuilder();

        // the new photo goes first
        ids.append(photoDescription.getId()).append(" ");
        orders.append(1).append(" ");
        fileNamePath.append(photoDescription.getFileNamePath()).append(" ");

        // then the old photos, shifted by one
        List<PhotoDescription> photoDescriptionsList = getUserPhotoDescriptionsList();
        for (int i = 0; i < photoDescriptionsList.size(); i++) {
            ids.append(photoDescriptionsList.get(i).getId()).append(" ");
            orders.append(i + 2).append(" ");
            fileNamePath.append(photoDescriptionsList.get(i).getFileNamePath()).append(" ");
        }

        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS, String.valueOf(ids));
        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS, String.valueOf(orders));
        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH, String.valueOf(fileNamePath));
    }

    public String getUserAbout() {
        return sharedPreferences.getSharedPrefString(KEY_ABOUT);
    }

    /**
     * A stored string that does not parse as ISO is rethrown as an unchecked RuntimeException, so
     * callers see no checked exception.
     */
    public Calendar getUserBirthday() {
        try {
            return CalendarHelper.parseISOFormat(sharedPreferences.getSharedPrefString(KEY_USER_BIRTHDAY));
        } catch (ParseException e) {
            throw new RuntimeException("WTF for birthday?", e);
        }
    }

    /**
     * Anything not equal to the localized male string, including a male string saved under another
     * locale, reads back as Female.
     */
    public Gender getSex() {
        return sharedPreferences.getSharedPrefString(KEY_SEX).equals(context.getResources().getString(R.string.male)) ? Gender.Male : Gender.Female;
    }

    public List<Long> getUserLanguageIds() {
        return sharedPreferences.getSharedPrefLongList(KEY_LANGUAGE_IDS);
    }

    /**
     * Entries are matched by index across the three split arrays, so all three must hold the same
     * count. A path containing a space would shift every later entry, and a non-numeric id or
     * order throws NumberFormatException.
     */
    public List<PhotoDescription> getUserPhotoDescriptionsList() {
        List<PhotoDescription> photoDescriptionList = new ArrayList<>();

        String ids = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS);
        String orders = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS);
        String fileNamesPath = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH);

        // nothing stored yet
        if (ids == null || orders == null || fileNamesPath == null)
            return photoDescriptionList;

        String[] matrixIds = ids.trim().split(" ");
        String[] matrixOrders = orders.trim().split(" ");
        String[] matrixFileNamesPath = fileNamesPath.trim().split(" ");

        for (int i = 0; i < matrixIds.length; i++) {
            photoDescriptionList.add(new PhotoDescription(
                    Long.valueOf(matrixIds[i]),
                    Integer.valueOf(matrixOrders[i]),
                    matrixFileNamesPath[i]));
        }

        return photoDescriptionList;
    }

    public void clearProfile() {
        clearPhotos();
        clearBirthday();
        clearSex();
        clearLanguageIds();
        clearAbout();
    }

    /**
     * Drops the first entry whose path equals filePath, and only if that file still exists;
     * otherwise the list is written back unchanged. The remaining entries are saved again with
     * orders renumbered from 1, so orders 1, 3, 4 become 1, 2, 3.
     */
    public void removePhoto(String filePath) {
        List<PhotoDescription> photoDescriptionList = getUserPhotoDescriptionsList();
        File file = new File(filePath);

        for (int i = 0; i < photoDescriptionList.size(); i++) {
            if (filePath.equals(photoDescriptionList.get(i).getFileNamePath()) && file.exists()) {
                photoDescriptionList.remove(i);
                break;
            }
        }
        clearPhotoDescriptions();
        for (int i = 0, ordersCounter = 1; i < photoDescriptionList.size(); i++, ordersCounter++) {
            savePhotoDescriptionWithOrder(new PhotoDescription(photoDescriptionList.get(i).getId(), ordersCounter, photoDescriptionList.get(i).getFileNamePath()));
        }
    }

    /**
     * Deletes every file in the photos directory, whether or not a stored description points at
     * it.
     */
    public void clearPhotos() {
        clearPhotoDescriptions();
        final List<String> fileNames = ArrayHelper.toList(photosDir.list());

        for (String fileName : fileNames) {
            final File f = new File(photosDir, fileName);
            if (f.exists())
                f.delete();
        }
    }

    private void clearPhotoDescriptions() {
        sharedPreferences.removePref(KEY_PHOTO_DESCRIPTION_IDS);
        sharedPreferences.removePref(KEY_PHOTO_DESCRIPTION_ORDERS);
        sharedPreferences.removePref(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH);
    }

    public void clearAbout() {
        sharedPreferences.removePref(KEY_ABOUT);
    }

    public void clearBirthday() {
        sharedPreferences.removePref(KEY_USER_BIRTHDAY);
    }

    public void clearSex() {
        sharedPreferences.removePref(KEY_SEX);
    }

    public void clearLanguageIds() {
        sharedPreferences.removePref(KEY_LANGUAGE_IDS);
    }

    /**
     * Returns the first unused photo_NNNNN path counting from 1, so a deleted number is handed out
     * again.
     */
    private String getAbsolutePathForNewFile() {
        for (int i = 1; ; i++) {
            String filename = "photo_" + String.format(Locale.UK, "%05d", i);
            File f = new File(photosDir, filename);

            if (!f.exists())
                return f.getAbsolutePath();
        }
    }

    /**
     * Keeps everything from the last '/' onward and puts the photos directory in front, so
     * /a/b/photo_00003 becomes that directory plus /photo_00003. The input must contain a '/',
     * since lastIndexOf returns -1 otherwise and delete(0, -1) throws.
     */
    private String parseAbsFileNameForEditProfileStorageFileName(String fileNamePath) {
        StringBuilder stringBuilder = new StringBuilder(fileNamePath);
        stringBuilder.delete(0, fileNamePath.lastIndexOf("/"));
        return photosDir.getAbsolutePath() + stringBuilder;
    }

    /**
     * Picks the path and records it at the front of the list with ID_NEW_PHOTO before writing. The
     * stream is closed in finally, and open or write failures become StorageException while the
     * recorded entry stays.
     */
    public void saveNewPhotoToFile(FillStreamCallback callback) throws StorageException {
        final String fileNamePath = getAbsolutePathForNewFile();
        savePhotoDescription(new PhotoDescription(ID_NEW_PHOTO, 1, fileNamePath));
        try {
            File f = new File(fileNamePath);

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
     * Removes any leftover temp file and returns the path getTempFile also gives, so both name one
     * file in the TEMP directory.
     */
    public File prepareTempFileForNewPhoto() throws StorageException {
        final File f = new File(tempDir, TEMP_FILE_NAME);
        if (f.exists())
            f.delete();
        return f;
    }

    public File getTempFile() {
        return new File(tempDir, TEMP_FILE_NAME);
    }

    public interface FillStreamCallback {
        void fillStream(OutputStream os) throws IOException;
    }
}
