/*
 * Keeps the user's profile on the device in two places. Scalar fields and lists go into a
 * preferences file named user_profile. Photo JPEGs go into ProfileStorage/UserPhotos under the
 * app's internal files directory. Photo metadata is kept as three parallel space-separated strings
 * that tie each photo id and order to its file path. Photos are added one at a time by
 * savePhotoAndPhotoDescription, or replaced together by updatePhotos, which wipes the directory
 * and the descriptions and then copies the given sources in. saveDateUpdate stamps tomorrow's
 * date, isNeedUpdate compares today with that stamp, and clearProfile removes every key and every
 * photo file.
 */
package ru.briredor.client.storage.profile;

import android.content.Context;
import android.graphics.Bitmap;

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
import ru.briredor.client.entities.profile.Interest;
import ru.briredor.client.entities.profile.PhotoDescription;
import ru.briredor.client.storage.R;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class ProfileStorage {

    private Context context;
    private SharedPreferencesStorage sharedPreferences;
    /**
     * The only directory this class writes photo files to. clearPhotos deletes every entry listed
     * in it, so nothing else should be kept here.
     */
    private final File photosDir;

    private final String FILE_NAME_USER_PROFILE = "user_profile";
    private final String KEY_ID = "user_id";
    private final String KEY_FIRST_NAME = "user_first_name";
    private final String KEY_USER_BIRTHDAY = "user_birthday";
    private final String KEY_SEX = "user_sex";
    private final String KEY_AGE = "user_age";
    private final String KEY_ABOUT = "user_about";
    private final String KEY_LANGUAGES = "user_languages";
    private final String KEY_LANGUAGE_IDS = "user_language_ids";
    private final String KEY_INTERESTS_IDS = "user_interests_ids";
    private final String KEY_INTERESTS_NAMES = "user_interests_names";
    private final String KEY_DAY_PROFILE_UPDATE = "user_profile_day_update";
    private final String KEY_YEAR_PROFILE_UPDATE = "user_profile_year_update";

    private final String KEY_PHOTO_DESCRIPTION_IDS = "photo_description_ids";
    private final String KEY_PHOTO_DESCRIPTION_ORDERS = "photo_description_orders";
    private final String KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH = "photo_description_file_names_path";

    public ProfileStorage(Context appContext) {
        context = appContext;
        File photosFilesDir = appContext.getFilesDir();
        File profileDit = new File(photosFilesDir, "ProfileStorage");

        // The directories are created up front so that later FileOutputStream calls under
        // photosDir have a parent. Directories that already exist are left as they are.
        if (!profileDit.exists()) {
            profileDit.mkdirs();
        }

        photosDir = new File(profileDit, "UserPhotos");

        if (!photosDir.exists()) {
            photosDir.mkdirs();
        }

        sharedPreferences = new SharedPreferencesStorage(appContext, FILE_NAME_USER_PROFILE);
    }

    /**
     * Writes each field under its own key. The next-update day is stamped apart, by
     * saveDateUpdate, once the photos and settings are saved too.
     */
    public void saveProfile(long id, String firstName, Calendar birthday, Gender gender,
                            String age, String about, List<String> languages, List<Long> langIDs, List<Interest> interests) throws StorageException {
        saveId(id);
        saveFirstName(firstName);
        saveBirthday(birthday);
        saveGender(gender);
        saveAge(age);
        saveAbout(about);
        saveLanguages(languages, langIDs);
        saveInterests(interests);
    }

    private void saveId(long id) {
        sharedPreferences.saveSharedPrefLong(KEY_ID, id);
    }

    private void saveFirstName(String firstName) {
        sharedPreferences.saveSharedPrefString(KEY_FIRST_NAME, firstName);
    }

    /**
     * The date is stored as text through CalendarHelper.toISOFormat. getUserBirthday parses it
     * with parseISOFormat, so the two formats must stay matched.
     */
    public void saveBirthday(Calendar birthday) {
        sharedPreferences.saveSharedPrefString(KEY_USER_BIRTHDAY, CalendarHelper.toISOFormat(birthday));
    }

    /**
     * Male is stored as the R.string.male text. Female and null are both stored as the female
     * text.
     */
    public void saveGender(Gender gender) {
        if (gender == Gender.Male)
            sharedPreferences.saveSharedPrefString(KEY_SEX, context.getResources().getString(R.string.male));
        else
            sharedPreferences.saveSharedPrefString(KEY_SEX, context.getResources().getString(R.string.female));
    }

    private void saveAge(String age) {
        sharedPreferences.saveSharedPrefString(KEY_AGE, age);
    }

    public void saveAbout(String about) {
        sharedPreferences.saveSharedPrefString(KEY_ABOUT, about);
    }

    /**
     * The two lists go under separate keys with no size check. Keeping the names and ids in step
     * is the caller's job.
     */
    public void saveLanguages(List<String> languages, List<Long> langIds) {
        sharedPreferences.saveSharedPrefStringList(KEY_LANGUAGES, languages);
        sharedPreferences.saveSharedPrefLongList(KEY_LANGUAGE_IDS, langIds);
    }

    /**
     * Splits the interests into an id list and a name list that share indexes. getUserInterests
     * rebuilds them by index. A null list throws a NullPointerException.
     */
    private void saveInterests(List<Interest> interests) {
        List<Long> ids = new ArrayList<Long>();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < interests.size(); i++) {
            ids.add(interests.get(i).getId());
            names.add(interests.get(i).getName());
        }
        sharedPreferences.saveSharedPrefLongList(KEY_INTERESTS_IDS, ids);
        sharedPreferences.saveSharedPrefStringList(KEY_INTERESTS_NAMES, names);
    }

    /**
     * Calendar.add rolls over into the next year. On day 365 of a non-leap year the stored values
     * are day 1 and the following year.
     */
    public void saveDateUpdate() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.add(Calendar.DAY_OF_YEAR, 1);
        sharedPreferences.saveSharedPrefInt(KEY_DAY_PROFILE_UPDATE, currentTime.get(Calendar.DAY_OF_YEAR));
        sharedPreferences.saveSharedPrefInt(KEY_YEAR_PROFILE_UPDATE, currentTime.get(Calendar.YEAR));
    }

    /**
     * The order and the path both come from the first free photo_NNNNN slot. Both scans run before
     * savePhoto creates the file, so they see the same slot. With photo_00001 and photo_00002
     * present, the order is 3 and the path ends in photo_00003.
     */
    public void savePhotoAndPhotoDescription(Long key, Bitmap bitmapsPhoto) throws StorageException {
        int order = getOrderForNewFile();
        String fileNamePath = getAbsolutePathForNewFile();
        savePhoto(bitmapsPhoto, fileNamePath);
        savePhotoDescription(new PhotoDescription(key, order, fileNamePath));
    }

    // Descriptions are kept as three parallel space-separated strings; the new entry is appended to each.
    private void savePhotoDescription(PhotoDescription photoDescription) {
        String ids = "";
        String orders = "";
        String fileNamePath = "";

        // If any of the three strings is absent, all three start empty. The appended entry then
        // stays at the same position in each string.
        if (sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS) != null &&
                sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS) != null &&
                sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH) != null) {
            ids = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS);
            orders = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS);
            fileNamePath = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH);
        }

        // The separator is prepended, so the first entry is stored as " 5".
        // getUserPhotoDescriptionsList trims before it splits.
        ids = ids + " " + photoDescription.getId();
        orders = orders + " " + photoDescription.getOrder();
        fileNamePath = fileNamePath + " " + photoDescription.getFileNamePath();

        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS, ids);
        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS, orders);
        sharedPreferences.saveSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH, fileNamePath);
    }

    private void savePhoto(Bitmap bitmapsPhoto, String fileNamePath) throws StorageException {
        try {
            File photosFile = new File(fileNamePath);
            OutputStream fOut = new FileOutputStream(photosFile);
            // Writes JPEG at quality 90. Any exception, including one from opening the stream, is
            // rethrown as a StorageException.
            bitmapsPhoto.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.close();
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    /**
     * Scans upward from 1 for the first name that does not exist, padded to five digits. Gaps are
     * reused: with photo_00001 and photo_00003 present, it returns photo_00002. Locale.UK keeps
     * the digits ASCII.
     */
    private String getAbsolutePathForNewFile() {
        int i = 1;
        while (true) {
            String filename = "photo_" + String.format(Locale.UK, "%05d", i);
            File f = new File(photosDir, filename);
            if (!f.exists())
                return f.getAbsolutePath();
            i++;
        }
    }

    /**
     * Runs the same scan as getAbsolutePathForNewFile but returns the number. The two name formats
     * must stay identical, or the order and the path will point at different slots.
     */
    private int getOrderForNewFile() {
        int i = 1;
        while (true) {
            String filename = "photo_" + String.format(Locale.UK, "%05d", i);
            File f = new File(photosDir, filename);
            if (!f.exists())
                return i;
            i++;
        }
    }

    public void updatePhotos(List<PhotoDescription> photoDescriptionList) throws StorageException {
        // An empty list leaves the stored photos untouched. Clearing all photos is done through
        // clearPhotos instead.
        if (!photoDescriptionList.isEmpty()) {
            saveNewPhotos(photoDescriptionList);
        }
    }

    private void saveNewPhotos(List<PhotoDescription> photoDescriptionList) throws StorageException {
        // This deletes every file in photosDir before anything is copied. So the source paths must
        // lie outside photosDir, or their files are gone before FileInputStream opens them.
        clearPhotos();

        for (int i = 0; i < photoDescriptionList.size(); i++) {
            long id = photoDescriptionList.get(i).getId();
            // Orders are renumbered 1..n by position in the list, and the incoming order values
            // are ignored.
            int order = i + 1;
            String fileNamePath = parseAbsFileNameWithEditProfileStorageFileName(photoDescriptionList.get(i).getFileNamePath());
            // The description is recorded before the copy. If the copy throws, the entry stays and
            // points at a missing or partly written file, and the later entries are not processed.
            savePhotoDescription(new PhotoDescription(id, order, fileNamePath));

            try {
                InputStream is = new FileInputStream(photoDescriptionList.get(i).getFileNamePath());
                OutputStream os = new FileOutputStream(new File(fileNamePath));

                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                is.close();
                os.close();
            } catch (FileNotFoundException e) {
                throw new StorageException(e);
            } catch (IOException e) {
                throw new StorageException(e);
            }
        }
    }

    /**
     * Keeps the source file name from its last '/' onward and moves it under photosDir. For
     * example, "/x/cache/img7.jpg" becomes photosDir + "/img7.jpg". A path with no '/' makes
     * delete(0, -1) throw a StringIndexOutOfBoundsException.
     */
    private String parseAbsFileNameWithEditProfileStorageFileName(String fileNamePath) {
        StringBuilder stringBuilder = new StringBuilder(fileNamePath);
        stringBuilder.delete(0, stringBuilder.lastIndexOf("/"));
        return photosDir.getAbsolutePath() + stringBuilder;
    }

    public long getUserId() {
        return sharedPreferences.getSharedPrefLong(KEY_ID);
    }

    public String getUserFirstName() {
        return sharedPreferences.getSharedPrefString(KEY_FIRST_NAME);
    }

    /**
     * A parse failure is rethrown as an unchecked RuntimeException, not as a StorageException.
     */
    public Calendar getUserBirthday() {
        try {
            return CalendarHelper.parseISOFormat(sharedPreferences.getSharedPrefString(KEY_USER_BIRTHDAY));
        } catch (ParseException e) {
            throw new RuntimeException("WTF for birthday?", e);
        }
    }

    /**
     * Any stored text other than the current R.string.male string is read as Female.
     */
    public Gender getSex() {
        return sharedPreferences.getSharedPrefString(KEY_SEX).equals(context.getResources().getString(R.string.male)) ? Gender.Male : Gender.Female;
    }

    public String getUserAge() {
        return sharedPreferences.getSharedPrefString(KEY_AGE);
    }

    public String getUserAbout() {
        return sharedPreferences.getSharedPrefString(KEY_ABOUT);
    }

    public List<String> getUserLanguages() {
        return sharedPreferences.getSharedPrefStringList(KEY_LANGUAGES);
    }

    public List<Long> getUserLanguageIds() {
        return sharedPreferences.getSharedPrefLongList(KEY_LANGUAGE_IDS);
    }

    /**
     * The loop length follows the id list. A name list shorter than the id list throws an
     * IndexOutOfBoundsException.
     */
    public List<Interest> getUserInterests() {
        List<Interest> interests = new ArrayList<Interest>();
        List<Long> ids = sharedPreferences.getSharedPrefLongList(KEY_INTERESTS_IDS);
        List<String> names = sharedPreferences.getSharedPrefStringList(KEY_INTERESTS_NAMES);
        for (int i = 0; i < ids.size(); i++) {
            interests.add(new Interest(ids.get(i), names.get(i)));
        }
        return interests;
    }

    /**
     * For example, ids " 5 7", orders " 1 2" and paths " /a /b" are trimmed and split on spaces,
     * giving (5, 1, /a) and (7, 2, /b). A malformed number throws a NumberFormatException. An
     * orders or paths array shorter than the ids array throws an ArrayIndexOutOfBoundsException.
     */
    public List<PhotoDescription> getUserPhotoDescriptionsList() {
        List<PhotoDescription> photoDescriptionList = new ArrayList<PhotoDescription>();

        String ids = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_IDS);
        String orders = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_ORDERS);
        String fileNamesPath = sharedPreferences.getSharedPrefString(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH);

        if (ids == null || orders == null || fileNamesPath == null) {
            return photoDescriptionList;
        }

        String[] matrixIds = ids.trim().split(" ");
        String[] matrixOrders = orders.trim().split(" ");
        String[] matrixFileNamesPath = fileNamesPath.trim().split(" ");

        for (int i = 0; i < matrixIds.length; i++) {
            photoDescriptionList.add(new PhotoDescription(Long.valueOf(matrixIds[i]), Integer.valueOf(matrixOrders[i]), matrixFileNamesPath[i]));
        }

        return photoDescriptionList;
    }

    /**
     * Removes every key this class writes and deletes the photo files. The ProfileStorage and
     * UserPhotos directories themselves remain.
     */
    public void clearProfile() {
        clearId();
        clearFirstName();
        clearBirthday();
        clearSex();
        clearAge();
        clearAbout();
        clearLanguages();
        clearInterests();
        clearPhotos();
        clearDateUpdate();
    }

    public void clearId() {
        sharedPreferences.removePref(KEY_ID);
    }

    public void clearFirstName() {
        sharedPreferences.removePref(KEY_FIRST_NAME);
    }

    public void clearBirthday() {
        sharedPreferences.removePref(KEY_USER_BIRTHDAY);
    }

    public void clearSex() {
        sharedPreferences.removePref(KEY_SEX);
    }

    public void clearAge() {
        sharedPreferences.removePref(KEY_AGE);
    }

    public void clearAbout() {
        sharedPreferences.removePref(KEY_ABOUT);
    }

    public void clearLanguages() {
        sharedPreferences.removePref(KEY_LANGUAGES);
        sharedPreferences.removePref(KEY_LANGUAGE_IDS);
    }

    public void clearInterests() {
        sharedPreferences.removePref(KEY_INTERESTS_IDS);
        sharedPreferences.removePref(KEY_INTERESTS_NAMES);
    }

    /**
     * The descriptions are removed before the files, so nothing is left listing paths to deleted
     * photos. Every entry under photosDir is deleted, whatever its name.
     */
    public void clearPhotos() {
        clearPhotoDescriptions();

        final List<String> fileNames = ArrayHelper.toList(photosDir.list());
        for (final String fileName : fileNames) {
            File f = new File(photosDir, fileName);
            if (f.exists())
                f.delete();
        }
    }

    private void clearPhotoDescriptions() {
        sharedPreferences.removePref(KEY_PHOTO_DESCRIPTION_IDS);
        sharedPreferences.removePref(KEY_PHOTO_DESCRIPTION_ORDERS);
        sharedPreferences.removePref(KEY_PHOTO_DESCRIPTION_FILE_NAMES_PATH);
    }

    public void clearDateUpdate() {
        sharedPreferences.removePref(KEY_DAY_PROFILE_UPDATE);
        sharedPreferences.removePref(KEY_YEAR_PROFILE_UPDATE);
    }

    /**
     * A -1 day or year is treated as no stamp, which means an update is needed. Otherwise the
     * result is false only while today's year is below the stored year, or is the stored year and
     * today's day-of-year is below the stored day. After a save on day 100 (stored 101), day 100 gives false and day 101
     * gives true.
     */
    public boolean isNeedUpdate() {
        boolean needUpdate = true;
        if (sharedPreferences.getSharedPrefInt(KEY_DAY_PROFILE_UPDATE) != -1 &&
                sharedPreferences.getSharedPrefInt(KEY_YEAR_PROFILE_UPDATE) != -1) {
            Calendar currentDay = Calendar.getInstance();
            if (currentDay.get(Calendar.YEAR) < sharedPreferences.getSharedPrefInt(KEY_YEAR_PROFILE_UPDATE) ||
                    (currentDay.get(Calendar.YEAR) == sharedPreferences.getSharedPrefInt(KEY_YEAR_PROFILE_UPDATE) &&
                    currentDay.get(Calendar.DAY_OF_YEAR) < sharedPreferences.getSharedPrefInt(KEY_DAY_PROFILE_UPDATE))) {
                needUpdate = false;
            }
        }
        return needUpdate;
    }
}
