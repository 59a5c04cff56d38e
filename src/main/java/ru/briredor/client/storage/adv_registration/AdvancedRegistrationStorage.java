/*
 * Keeps the data gathered during advanced registration. Flags, lacking fields, gender, languages,
 * birth date and first name go into one shared-preferences file. Avatar photos are files in a
 * subdirectory of the app's files directory, which also holds one temp file that is never listed.
 * Enum values are written as fixed strings through explicit mappings, so every stored string must
 * map back or reading throws RuntimeException. clearAll wipes both the preferences and every photo
 * file.
 */
package ru.briredor.client.storage.adv_registration;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.briredor.client.entities.AdvancedRegistrationField;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.storage.exception.StorageException;
import ru.ixtalia.tools.array.ArrayHelper;
import ru.ixtalia.tools.calendar.CalendarHelper;
import ru.ixtalia.tools.sharedpref.SharedPreferencesStorage;

public class AdvancedRegistrationStorage {

    /**
     * If fillStream throws, the new file is deleted and the IOException reaches the caller as
     * StorageException.
     */
    public interface FillStreamCallback {
        /**
         * Заполнение жидкостью заданной пустой трубы
         * Колбэк будет позван ровно один раз, после чего менеджер сам закроет канал
         */
        void fillStream(OutputStream stream) throws IOException;
    }


    private final String SHARED_PREF_FILENAME = "AdvancedRegistrationStorage";
    private final String PHOTOS_SUBDIRECTORY = "AdvancedRegistrationPhotos";
    private final String TEMP_FILE_NAME = "Temp";
    private final String NEED_FOR_OPENING_KEY = "NEED_FOR_OPENING_KEY";
    private final String LACKING_FIELDS_KEY = "LACKING_FIELDS_KEY";
    private final String USER_GENDER_KEY = "USER_GENDER_KEY";
    private final String USER_LANGUAGES_KEY = "USER_LANGUAGES_KEY";
    private final String USER_BIRTHDATE_KEY = "USER_BIRTHDATE_KEY";
    private final String USER_FIRST_NAME_KEY = "USER_FIRST_NAME_KEY";
    /**
     * Avatar files and the temp file share this directory; only the temp name is excluded when
     * photos are listed.
     */
    private final File PHOTOS_DIR;

    private SharedPreferencesStorage storage;

    public AdvancedRegistrationStorage(Context appContext) {
        storage = new SharedPreferencesStorage(appContext, SHARED_PREF_FILENAME);

        File filesDir = appContext.getFilesDir();
        PHOTOS_DIR = new File(filesDir, PHOTOS_SUBDIRECTORY);
        // Creates the directory on first use, so later writes and list() calls have a place to
        // work in.
        if (!PHOTOS_DIR.exists()) {
            PHOTOS_DIR.mkdirs();
        }
    }

    public void clearAll() {
        storage.clearAll();
        // Removes every file in the photo directory, including the temp file.
        this.removeAllPhotos();
    }

    public void updateNeedForOpeningAdvRegActivity(boolean needForOpeningAdvRegActivity) {
        storage.saveSharedPrefBoolean(NEED_FOR_OPENING_KEY, needForOpeningAdvRegActivity);
    }

    public boolean isNeedForOpeningAdvRegActivity() {
        return storage.getSharedPrefBoolean(NEED_FOR_OPENING_KEY);
    }

    /**
     * Maps each stored name back to its enum value; an unknown name throws RuntimeException from
     * stringToField.
     */
    public Set<AdvancedRegistrationField> getLackingFields() {

        Set<String> storeSet = storage.getSharedPrefStringSet(LACKING_FIELDS_KEY);

        Set<AdvancedRegistrationField> res = new HashSet<>(storeSet.size());
        for (String s : storeSet) {
            res.add(stringToField(s));
        }
        return res;

    }

    /**
     * A null element makes fieldToString throw before anything is saved.
     */
    public void saveLackingFields(Set<AdvancedRegistrationField> value) {
        HashSet<String> storeSet = new HashSet<>(value.size());
        for (AdvancedRegistrationField advancedRegistrationField : value) {
            storeSet.add(fieldToString(advancedRegistrationField));
        }
        storage.saveSharedPrefStringSet(LACKING_FIELDS_KEY, storeSet);
    }

    /**
     * The stored names are fixed here and do not depend on enum naming. A new field must be added
     * here and in stringToField, or saving or reading it throws.
     */
    private static String fieldToString(AdvancedRegistrationField f) {
        String s = null;
        if (f == AdvancedRegistrationField.Avatar) {
            s = "Avatar";
        } else if (f == AdvancedRegistrationField.FirstName) {
            s = "FirstName";
        } else if (f == AdvancedRegistrationField.BirthDate) {
            s = "BirthDate";
        } else if (f == AdvancedRegistrationField.Languages) {
            s = "Languages";
        } else if (f == AdvancedRegistrationField.Gender) {
            s = "Gender";
        } else {
            throw new RuntimeException("Invalid AdvancedRegistrationField");
        }
        return s;
    }

    private static AdvancedRegistrationField stringToField(String s) {
        AdvancedRegistrationField field;
        if ("Avatar".equals(s)) {
            field = AdvancedRegistrationField.Avatar;
        } else if ("FirstName".equals(s)) {
            field = AdvancedRegistrationField.FirstName;
        } else if ("BirthDate".equals(s)) {
            field = AdvancedRegistrationField.BirthDate;
        } else if ("Languages".equals(s)) {
            field = AdvancedRegistrationField.Languages;
        } else if ("Gender".equals(s)) {
            field = AdvancedRegistrationField.Gender;
        } else {
            throw new RuntimeException("Invalid AdvancedRegistrationField");
        }
        return field;
    }

    /**
     * Returns null only when the key was never written; any stored text other than Male or Female
     * throws.
     */
    @Nullable
    public Gender getUserGender() {
        Gender gender;
        if (!storage.hasKey(USER_GENDER_KEY)) {
            gender = null;
        } else {
            String s = storage.getSharedPrefString(USER_GENDER_KEY);
            if ("Male".equals(s)) {
                gender = Gender.Male;
            } else if ("Female".equals(s)) {
                gender = Gender.Female;
            } else {
                throw new RuntimeException("Invalid Gender " + s);
            }
        }
        return gender;
    }

    /**
     * Null and unknown values throw before any write, so only the two readable strings ever reach
     * storage.
     */
    public void saveUserGender(Gender value) {
        String s;
        if (value == Gender.Male) {
            s = "Male";
        } else if (value == Gender.Female) {
            s = "Female";
        } else {
            throw new RuntimeException("Invalid Gender " + value);
        }
        storage.saveSharedPrefString(USER_GENDER_KEY, s);
    }

    public List<Long> getUserLanguages() {
        return storage.getSharedPrefLongList(USER_LANGUAGES_KEY);
    }

    public void saveUserLanguages(List<Long> value) {
        storage.saveSharedPrefLongList(USER_LANGUAGES_KEY, value);
    }

    /**
     * Returns null when no date was saved. The value is kept as ISO text written by
     * saveUserBirthDate; a parse failure is rethrown unchecked.
     */
    public Calendar getUserBirthDate() {
        Calendar calendar;
        if (!storage.hasKey(USER_BIRTHDATE_KEY)) {
            calendar = null;
        } else {
            try {
                calendar = CalendarHelper.parseISOFormat(storage.getSharedPrefString(USER_BIRTHDATE_KEY));
            } catch (ParseException e) {
                throw new RuntimeException("WTF?", e);
            }
        }
        return calendar;
    }

    public void saveUserBirthDate(Calendar value) {
        storage.saveSharedPrefString(USER_BIRTHDATE_KEY, CalendarHelper.toISOFormat(value));
    }


    /**
     * Null means the name was never saved, which is kept apart from any saved value.
     */
    public String getUserFirstName() {
        String name;
        if (!storage.hasKey(USER_FIRST_NAME_KEY)) {
            name = null;
        } else {
            name = storage.getSharedPrefString(USER_FIRST_NAME_KEY);
        }
        return name;
    }

    public void saveUserFirstName(String value) {
        storage.saveSharedPrefString(USER_FIRST_NAME_KEY, value);
    }


    /**
     * Writes one new numbered avatar file through the callback and closes the stream in all cases.
     * The file is kept only if the callback returns normally.
     */
    public void savePhotoToFile(FillStreamCallback callback) throws StorageException {
        try {
            File f = getPlaceForNewFile();

            OutputStream os = new FileOutputStream(f);
            boolean filled = false;
            try {
                callback.fillStream(os);
                // Reached only after fillStream returns without throwing, which is what lets the
                // finally block keep the file.
                filled = true;
            } finally {
                os.close();
                // A partly written photo must not be listed as a saved avatar.
                if (!filled) {
                    f.delete();
                }
            }
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        } catch (IOException e) {
            throw new StorageException(e);
        }
    }

    /**
     * Picks the lowest free number. For example, with avatar_00001 and avatar_00003 present it
     * returns avatar_00002. The five-digit, zero-padded number formatted with Locale.UK keeps
     * ASCII digits, so name order matches number order up to 99999.
     */
    private File getPlaceForNewFile() {
        int i = 1;
        while (true) {
            String filename = "avatar_" + String.format(Locale.UK, "%05d", i);
            File f = new File(PHOTOS_DIR, filename);
            if (!f.exists()) {
                return f;
            }
            ++i;
        }
    }

    /**
     * Returns the temp path without touching the file, which may not exist.
     */
    public File getTempFile() throws StorageException {
        File f = new File(PHOTOS_DIR, TEMP_FILE_NAME);
        return f;
    }

    /**
     * Удаляет старый временный файл и возвращает место для потенциально новой фоточки...
     * А вдруг пользователь её и не захотел сохранить
     */
    public File prepareTempFileForNewPhoto() throws StorageException {
        File f = new File(PHOTOS_DIR, TEMP_FILE_NAME);
        if (f.exists()) {
            f.delete();
        }
        return f;
    }

    /**
     * Sorting relies on the zero-padded names, so avatars come out in number order. Paths are
     * absolute, in the form removePhotoFile expects.
     */
    public List<String> getPhotoUrlsAvailable() {
        List<String> fileNames = ArrayHelper.toList(PHOTOS_DIR.list());
        Collections.sort(fileNames);

        List<String> res = new ArrayList<>(fileNames.size());
        for (String fileName : fileNames) {

            if (TEMP_FILE_NAME.equals(fileName)) {
                continue;
            }

            File f = new File(PHOTOS_DIR, fileName);
            res.add(f.getAbsolutePath());
        }
        return res;
    }

    public void removePhotoFile(String fullPath) throws StorageException {
        // Only paths under the photo directory's absolute path are accepted, such as those from
        // getPhotoUrlsAvailable.
        if (!fullPath.startsWith(PHOTOS_DIR.getAbsolutePath())) {
            throw new StorageException("File not from photos folder: " + fullPath);
        }
        File f = new File(fullPath);
        // A path that no longer exists is ignored rather than reported.
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Deletes every entry in the directory, the temp file included.
     */
    private void removeAllPhotos() {
        List<String> fileNames = ArrayHelper.toList(PHOTOS_DIR.list());
        for (String fileName : fileNames) {
            File f = new File(PHOTOS_DIR, fileName);
            if (f.exists()) {
                f.delete();
            }
        }
    }

}
