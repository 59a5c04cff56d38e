/*
 * Collects the extra profile data a user must complete (first name, birth date, gender, language
 * ids and photos), keeps it in AdvancedRegistrationStorage between screens, prepares photos, and
 * finally validates everything and sends it to the server through ProfileApi. Photos go through
 * stages: a gallery or camera image is decoded and written as a JPEG into CropStorage's temp
 * resize file, and later the crop file from CropStorage is resized and handed to
 * advancedRegistrationStorage.savePhotoToFile. getAdvancedRegistrationData builds a view model
 * whose visibility flags come from the storage's set of lacking fields. uploadRegistrationDetails
 * is the final step: it sends the first photo as the main avatar and the rest as secondary
 * avatars, then clears the storage.
 */
package ru.briredor.client.usecases.adv_reg;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import ru.briredor.client.entities.AdvancedRegistrationField;
import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.Language;
import ru.briredor.client.logic.ResizeImageLogic;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.profile.ProfileApi;
import ru.briredor.client.storage.adv_registration.AdvancedRegistrationStorage;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.crop.CropStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.R;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.action.Action1;
import ru.ixtalia.tools.list.ListHelper;
import ru.ixtalia.tools.list.ListItemConverter;

public class AdvancedRegistrationUC {

    /**
     * Used to open gallery images through the content resolver and to read localized progress and
     * error strings.
     */
    private Context appContext;
    private AdvancedRegistrationStorage advancedRegistrationStorage;
    private LanguageLogic languageLogic;
    private ReferencesStorage referencesStorage;
    private AuthStorage authStorage;
    private ProfileApi profileApi;
    private CropStorage cropStorage;
    /**
     * Only resizeImage is called on this instance; decode and modifyOrientation are called
     * statically on ResizeImageLogic.
     */
    private ResizeImageLogic resizeImageLogic;

    public AdvancedRegistrationUC(Context appContext,
                                  AdvancedRegistrationStorage advancedRegistrationStorage,
                                  ReferencesStorage referencesStorage,
                                  AuthStorage authStorage,
                                  LanguageLogic languageLogic,
                                  ProfileApi profileApi,
                                  ResizeImageLogic resizeImageLogic,
                                  CropStorage cropStorage) {
        this.appContext = appContext;
        this.advancedRegistrationStorage = advancedRegistrationStorage;
        this.referencesStorage = referencesStorage;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.profileApi = profileApi;
        this.resizeImageLogic = resizeImageLogic;
        this.cropStorage = cropStorage;
    }

    /**
     * Reads every stored value regardless of whether it is needed; a field's visible flag is true
     * only when the storage lists that field as lacking, so the screen asks only for what is still
     * missing.
     */
    public AdvancedRegistationVM getAdvancedRegistrationData() throws UCException {

        //Берем сразу весь набор полей, которые нужно скомплитить
        final Set<AdvancedRegistrationField> lackingFields = advancedRegistrationStorage.getLackingFields();

        final String firstName = advancedRegistrationStorage.getUserFirstName();

        final Calendar birthDate = advancedRegistrationStorage.getUserBirthDate();

        final List<Long> languageIds = advancedRegistrationStorage.getUserLanguages();
        // Language ids are resolved one by one into Language objects, keeping the stored order;
        // the list is presized to the id count.
        final List<Language> languages = new ArrayList<Language>(languageIds.size());
        for (final Long languageId : languageIds) {
            languages.add(referencesStorage.getLanguageSafeById(languageId));
        }

        final Gender gender = advancedRegistrationStorage.getUserGender();

        final List<String> avatars = advancedRegistrationStorage.getPhotoUrlsAvailable();

        // Values and flags are passed in pairs (name, birth date, languages, gender, avatars),
        // matching the constructor's parameter order.
        return new AdvancedRegistationVM(firstName, lackingFields.contains(AdvancedRegistrationField.FirstName),
                birthDate, lackingFields.contains(AdvancedRegistrationField.BirthDate),
                languages, lackingFields.contains(AdvancedRegistrationField.Languages),
                gender, lackingFields.contains(AdvancedRegistrationField.Gender),
                avatars, lackingFields.contains(AdvancedRegistrationField.Avatar));
    }

    /**
     * Decodes the picked image and writes it as a JPEG at quality 90 into CropStorage's temp
     * resize file. Unlike the camera path, no EXIF orientation is applied here. File, storage and
     * IO failures are all rethrown as UCException.
     */
    public Void saveTempFileFromGalery(Uri imageUri) throws UCException {
        try {
            InputStream imageStream = appContext.getContentResolver().openInputStream(imageUri);
            final Bitmap bitmap = ResizeImageLogic.decode(imageStream);

            // Compression runs inside the callback so CropStorage supplies and manages the output
            // stream; the bitmap is final so the anonymous class can capture it.
            cropStorage.saveTempResizeFile(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
            return null;

        } catch (FileNotFoundException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }
    }

    /**
     * Reads the file returned by advancedRegistrationStorage.getTempFile, rotates it according to
     * its EXIF data, and writes the result as a JPEG at quality 90 into CropStorage's temp resize
     * file.
     */
    public Void saveTempFileFromCamera() throws UCException {
        try {
            File dataFile = advancedRegistrationStorage.getTempFile();
            // EXIF is read from the same path before decoding, because the decoded Bitmap carries
            // no orientation metadata and modifyOrientation needs it to turn the image upright.
            ExifInterface exif = new ExifInterface(dataFile.getAbsolutePath());
            InputStream tempFileStream = new FileInputStream(dataFile);
            final Bitmap bitmap = ResizeImageLogic.modifyOrientation(ResizeImageLogic.decode(tempFileStream), exif);

            cropStorage.saveTempResizeFile(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
            return null;

        } catch (FileNotFoundException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }
    }

    /**
     * Takes the crop file from CropStorage, resizes it through resizeImageLogic (passing null as
     * the second argument), and saves it as a JPEG at quality 90 through
     * advancedRegistrationStorage.savePhotoToFile.
     */
    public Void saveCropImageFromStorage() throws UCException {
        try {
            File tempDataFile = cropStorage.getCropFile();
            InputStream imageStream = new FileInputStream(tempDataFile);
            Bitmap scaledAndOrientedBmp = resizeImageLogic.resizeImage(imageStream, null);

            final Bitmap finalBitmap = scaledAndOrientedBmp;
            AdvancedRegistrationStorage.FillStreamCallback fillCallback = new AdvancedRegistrationStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            };
            advancedRegistrationStorage.savePhotoToFile(fillCallback);
            return null;
        } catch (FileNotFoundException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }
    }

    public void storeFirstName(String userFirstName) throws UCException {
        advancedRegistrationStorage.saveUserFirstName(userFirstName);
    }

    public void storeGender(Gender userGender) throws UCException {
        advancedRegistrationStorage.saveUserGender(userGender);
    }

    public void storeBirthDate(Calendar userBirthDate) throws UCException {
        advancedRegistrationStorage.saveUserBirthDate(userBirthDate);
    }

    public void storeLanguages(List<Long> languageIds) throws UCException {
        advancedRegistrationStorage.saveUserLanguages(languageIds);
    }

    public List<Long> getStoredLanguageIds() {
        return advancedRegistrationStorage.getUserLanguages();
    }

    public Calendar getStoredBirthDate() {
        return advancedRegistrationStorage.getUserBirthDate();
    }

    /**
     * Returns a file from the registration storage for the camera to write a new photo into;
     * storage failures become UCException.
     */
    public File getTempPlaceForCameraPhoto() throws UCException {
        try {
            return advancedRegistrationStorage.prepareTempFileForNewPhoto();
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * Deletes a stored photo by the same URL string that getPhotoUrlsAvailable returns; storage
     * failures become UCException.
     */
    public void removePhoto(final String fileUrl) throws UCException {
        try {
            advancedRegistrationStorage.removePhotoFile(fileUrl);
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    /**
     * At most five photos are allowed: with four stored the result is true, and with five it is
     * false.
     */
    public boolean canWeAddMorePhotos() {
        final List<String> currentPhotos = advancedRegistrationStorage.getPhotoUrlsAvailable();
        return currentPhotos.size() < 5;
    }

    /**
     * Validation runs entirely before any network call, and the first failed check throws a
     * UCException with a localized message, in this order: name, birth date, age, gender,
     * languages, avatar. Progress strings are pushed to publishProgress at each stage. Only a
     * NetworkException is wrapped here; validation errors propagate as thrown.
     */
    public void uploadRegistrationDetails(final Action1<String> publishProgress) throws UCException {
        try {
            //Забираем из Storage все данные
            final String name = advancedRegistrationStorage.getUserFirstName();
            final Calendar birthDate = advancedRegistrationStorage.getUserBirthDate();
            final Gender gender = advancedRegistrationStorage.getUserGender();
            final List<Long> languageIds = advancedRegistrationStorage.getUserLanguages();
            final List<String> avatarPaths = advancedRegistrationStorage.getPhotoUrlsAvailable();

            //Проверки на валидность
            publishProgress.doIt(appContext.getString(R.string.adv_reg_progress_validation));

            // A null or empty name fails; a name made only of spaces passes this check.
            if (null == name || name.isEmpty()) {
                throw new UCException(appContext.getString(R.string.adv_reg_error_no_first_name));
            }

            if (null == birthDate) {
                throw new UCException(appContext.getString(R.string.adv_reg_error_no_birth_date));

            } else {
                final Calendar nowCal = Calendar.getInstance();
                final int birthYear = birthDate.get(Calendar.YEAR);
                final int nowYear = nowCal.get(Calendar.YEAR);
                // Age is the year difference, lowered by one when this year's birthday has not
                // come yet. Example: the years differ by 18, the birth date is month 5 day 20 and
                // today is month 5 day 10; the month is the same and the day is earlier, so the
                // age becomes 17 and is rejected.
                int age = nowYear - birthYear;
                //If this year userBirthDate not comes yet - decrease age
                if (nowCal.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
                    age--;
                }
                if (nowCal.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)
                        && nowCal.get(Calendar.DATE) < birthDate.get(Calendar.DATE)) {
                    age--;
                }
                // Exactly 18 passes on the birthday itself, because an equal day does not
                // decrement the age.
                if (age < 18) {
                    throw new UCException(appContext.getString(R.string.adv_reg_error_age));
                }
            }

            if (null == gender) {
                throw new UCException(appContext.getString(R.string.adv_reg_error_no_gender));
            }

            if (languageIds.isEmpty()) {
                throw new UCException(appContext.getString(R.string.adv_reg_error_no_languages));
            }

            if (avatarPaths.isEmpty()) {
                throw new UCException(appContext.getString(R.string.adv_reg_error_no_avatar));
            }

            //Заводим переменные, которые будем использовать чуть позже
            final Language serverLang = languageLogic.recognizeLanguageToBeUsedWithServer();
            // The same language id and auth token are used for every request below.
            final long languageIdToBeUsed = serverLang.getId();
            final String authToken = authStorage.getAuthToken();

            //Получаем текущий пройфайл с сервера, для того, чтобы распарсить старый профиль и удалить старые аватары
            publishProgress.doIt(appContext.getString(R.string.adv_reg_progress_profile_upload));
            // The current profile is fetched first so its existing secondary avatars can be listed
            // for deletion in the following update.
            final ProfileApi.ProfileResult currentProfile = profileApi.getCurrentUserProfile(languageIdToBeUsed, authToken);

            // Only the ids of the old secondary avatars are kept; they are passed to the partial
            // profile update for removal.
            final List<Long> avatarsToDelete = ListHelper.convert(currentProfile.secondaryAvatars,
                    new ListItemConverter<Long, ProfileApi.SecondaryAvatar>() {
                        @Override
                        public Long convert(ProfileApi.SecondaryAvatar input) {
                            return input.id;
                        }
                    }
            );

            //Загружаем основную инфу
            profileApi.updateCurrentUserPartialProfileData(languageIdToBeUsed, authToken, name, birthDate,
                    gender, languageIds, avatarsToDelete, languageIds, avatarPaths.get(0));

            //Заливаем каждый дополнительный аватар
            int progressCounter = 1;
            // The loop starts at index 1 because the photo at index 0 goes out as the main avatar
            // in the partial update. With three photos the loop runs for indexes 1 and 2,
            // publishing progress with the counter 1 then 2 and the total 3.
            for (int i = 1; i < avatarPaths.size(); i++) {
                publishProgress.doIt(appContext.getString(R.string.adv_reg_progress_photo_upload,
                        progressCounter++, avatarPaths.size()));
                profileApi.uploadProfileSecondaryAvatar(languageIdToBeUsed, authToken, avatarPaths.get(i));
            }

            // Reached only after every upload succeeds; a NetworkException part way through skips
            // it, so the stored data stays for another attempt.
            advancedRegistrationStorage.clearAll();

        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }

    /**
     * Immutable view model for the registration screen; each value is paired with a flag saying
     * whether that field is still lacking and should be shown.
     */
    public static class AdvancedRegistationVM {
        public final String firstName;
        public final boolean firstNameVisible;
        public final Calendar birthDate;
        public final boolean birthDateVisible;
        public final List<Language> languages;
        public final boolean languagesVisible;
        public final Gender gender;
        public final boolean genderVisible;
        public final List<String> avatars;
        public final boolean avatarsVisible;

        public AdvancedRegistationVM(String firstName,
                                     boolean firstNameVisible,
                                     Calendar birthDate,
                                     boolean birthDateVisible,
                                     List<Language> languages,
                                     boolean languagesVisible,
                                     Gender gender,
                                     boolean genderVisible,
                                     List<String> avatars,
                                     boolean avatarsVisible) {
            this.firstName = firstName;
            this.firstNameVisible = firstNameVisible;
            this.birthDate = birthDate;
            this.birthDateVisible = birthDateVisible;
            this.languages = languages;
            this.languagesVisible = languagesVisible;
            this.gender = gender;
            this.genderVisible = genderVisible;
            this.avatars = avatars;
            this.avatarsVisible = avatarsVisible;
        }
    }
}
