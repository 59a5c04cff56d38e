/*
 * Drives profile editing with two stores: profileStorage holds the committed profile, and
 * editProfileStorage holds a working copy that the save…OnStorage methods change one field at a
 * time. downloadProfileAndCreateEditStorage seeds that copy, so it comes before the edits, and
 * every editing method returns a UserProfile rebuilt by loadProfileFromEditStorage. A gallery or
 * camera image is decoded and written as a temporary JPEG through cropStorage. The cropped file is
 * then resized and saved as a new photo through editProfileStorage.
 * updateProfileOnServerAndStorage sends the working copy to the server through profileApi, then
 * writes it into profileStorage and reseeds the copy.
 */
package ru.briredor.client.usecases.profile;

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

import ru.briredor.client.entities.Gender;
import ru.briredor.client.entities.Language;
import ru.briredor.client.entities.profile.PhotoDescription;
import ru.briredor.client.entities.profile.UserProfile;
import ru.briredor.client.logic.ResizeImageLogic;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.profile.ProfileApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.crop.CropStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.profile.EditProfileStorage;
import ru.briredor.client.storage.profile.ProfileStorage;
import ru.briredor.client.storage.references.ReferencesStorage;
import ru.briredor.client.usecases.exception.UCException;
import ru.ixtalia.tools.calendar.CalendarHelper;

public class EditProfileUC {

    /**
     * Committed profile. Identity fields, age and interests are read from it, and it is written
     * only by updateProfileOnServerAndStorage.
     */
    private ProfileStorage profileStorage;
    private Context appContext;
    private ProfileApi profileApi;
    private AuthStorage authStorage;
    private LanguageLogic languageLogic;
    private ReferencesStorage referencesStorage;
    /**
     * Working copy of about, birthday, sex, language ids and photos.
     * downloadProfileAndCreateEditStorage clears it and refills it from profileStorage.
     */
    private EditProfileStorage editProfileStorage;
    private ResizeImageLogic resizeImageLogic;
    private CropStorage cropStorage;


    public EditProfileUC(ProfileStorage profileStorage, Context appContext, ProfileApi profileApi, AuthStorage authStorage,
                         LanguageLogic languageLogic, ReferencesStorage referencesStorage, EditProfileStorage editProfileStorage,
                         ResizeImageLogic resizeImageLogic, CropStorage cropStorage) {

        this.profileStorage = profileStorage;
        this.appContext = appContext;
        this.profileApi = profileApi;
        this.authStorage = authStorage;
        this.languageLogic = languageLogic;
        this.referencesStorage = referencesStorage;
        this.editProfileStorage = editProfileStorage;
        this.resizeImageLogic = resizeImageLogic;
        this.cropStorage = cropStorage;

    }

    public UserProfile downloadProfileAndCreateEditStorage() throws UCException {
        // clearProfile runs before the copy is written, so the working copy starts from the
        // committed values and not from earlier unsaved edits.
        editProfileStorage.clearProfile();

        try {
            editProfileStorage.saveCopyProfile(profileStorage.getUserAbout(), profileStorage.getUserBirthday(),
                    profileStorage.getSex(), profileStorage.getUserLanguageIds(), profileStorage.getUserPhotoDescriptionsList());
        } catch (StorageException e) {
            // A failed copy surfaces as UCException, and by then the working copy has already been
            // cleared.
            throw new UCException(e);
        }

        return loadProfileFromEditStorage();
    }

    /**
     * Like the other save…OnStorage methods below, this changes only the working copy. The server
     * sees the change only through updateProfileOnServerAndStorage.
     */
    public UserProfile removePhotoOfStorage(String pathToPhoto){
        editProfileStorage.removePhoto(pathToPhoto);
        return loadProfileFromEditStorage();
    }

    public UserProfile saveAboutOnStorage(String userAbout){
        editProfileStorage.saveAbout(userAbout);
        return loadProfileFromEditStorage();
    }

    public UserProfile saveBirthdayOnStorage(Calendar birthday) throws UCException {
        editProfileStorage.saveBirthday(birthday);
        return loadProfileFromEditStorage();
    }

    public UserProfile saveGenderOnStorage(Gender gender) throws UCException {
        editProfileStorage.saveSex(gender);
        return loadProfileFromEditStorage();
    }

    public UserProfile saveLanguagesOnStorage (List<Long> langId) throws UCException {
        editProfileStorage.saveLanguageIds(langId);
        return loadProfileFromEditStorage();
    }

    public UserProfile updateProfileOnServerAndStorage(String about, List<String> imagesPath) throws UCException {
        // The same language id and auth token go with every profileApi call in this method.
        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        //Сохраняю новое значение в стораже на потом
        editProfileStorage.saveAbout(about);

        // Every step from here can throw. The about text was already written to the working copy,
        // so it survives a failed update.
        try {
            //подготовка параметров
            String birthday = CalendarHelper.format(editProfileStorage.getUserBirthday(), "yyyy-MM-dd");
            // Gender.Male maps to "M". Any other value, including null, maps to "F".
            String sex;
            if (editProfileStorage.getSex() == Gender.Male){
                sex = "M";
            }else {
                sex = "F";
            }

            //обновляем на сервере параметры пользователя
            profileApi.updateProfileInEditProfileStorage(languageId, authToken, editProfileStorage.getUserAbout(),
                    birthday, sex, editProfileStorage.getUserLanguageIds());

            //получаем список с идентификаторами фоток которые есть на сервере
            List<Long> photosIds = profileApi.photoIdsResponse(languageId, authToken);

            //удаляем с сервера фотки которые были удалены
            profileApi.removedPhotosOnServer(photosIds, languageId, authToken);

            //загружаем на сервер главное фото
            List<PhotoDescription> newPhotoDescriptionList = new ArrayList<>();
            // The first path is the main avatar, so imagesPath needs at least one entry. An empty
            // list throws IndexOutOfBoundsException here, after the profile fields and photo
            // removals have already been sent.
            long avatarId = profileApi.uploadProfileMainAvatar(languageId, authToken, imagesPath.get(0));
            newPhotoDescriptionList.add(new PhotoDescription(avatarId, 1, imagesPath.get(0)));

            //загружаем на сервер остальные фото
            for (int i = 1; i < imagesPath.size(); i++) {
                // For paths [a, b, c] the list becomes (mainId, 1, a), (idB, -1, b), (idC, -1, c).
                // The second argument is 1 only for the main avatar, and the order follows
                // imagesPath.
                newPhotoDescriptionList.add(new PhotoDescription(profileApi.uploadProfileSecondaryAvatar(languageId, authToken,
                        imagesPath.get(i)), -1, imagesPath.get(i)));
            }

            //сохранение в сторейдж всех параметров
            profileStorage.updatePhotos(newPhotoDescriptionList);
            // These lines run only after every network call above has returned. A StorageException
            // part way can still leave some of these writes applied and others not.
            profileStorage.saveAbout(editProfileStorage.getUserAbout());
            profileStorage.saveBirthday(editProfileStorage.getUserBirthday());
            profileStorage.saveGender(editProfileStorage.getSex());
            // Languages are committed twice: as names looked up through referencesStorage, and as
            // the raw ids.
            profileStorage.saveLanguages(parseLanguagesFromIdsToValues(editProfileStorage.getUserLanguageIds()),
                    editProfileStorage.getUserLanguageIds());

        } catch (NetworkException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        }

        // The working copy is reseeded from the freshly written profileStorage, so the returned
        // profile matches what was committed.
        return downloadProfileAndCreateEditStorage();
    }

    public List<Long> getSelectLanguages (){
        return editProfileStorage.getUserLanguageIds();
    }

    public Calendar getUserBirthday (){
        return editProfileStorage.getUserBirthday();
    }

    /**
     * editProfileStorage prepares a file for the camera to write into. saveTempFileFromCamera
     * later reads editProfileStorage.getTempFile().
     */
    public File getTempPlaceForCameraPhoto() throws UCException {
        try {
            return editProfileStorage.prepareTempFileForNewPhoto();
        } catch (StorageException e) {
            throw new UCException(e);
        }
    }

    public Language getLanguageById(long languageId){
        return referencesStorage.getLanguageSafeById(languageId);
    }

    /**
     * Opens the picked image through the content resolver and decodes it. It is re-encoded as JPEG
     * at quality 90 into cropStorage's temporary resize file. Returns null on success.
     */
    public Void saveTempFileFromGalery(Uri uri) throws UCException {
        try {
            InputStream imageStream = appContext.getContentResolver().openInputStream(uri);
            // bitmap is final so the anonymous callback below can capture it.
            final Bitmap bitmap = ResizeImageLogic.decode(imageStream);
            cropStorage.saveTempResizeFile(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
        } catch (FileNotFoundException e){
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }
        return null;
    }

    public Void saveTempFileFromCamera() throws UCException {
        try {
            File tempFile = editProfileStorage.getTempFile();
            // EXIF data read from the same file goes to modifyOrientation together with the
            // decoded bitmap. The gallery path has no such step.
            ExifInterface exifInterface = new ExifInterface(tempFile.getAbsolutePath());
            InputStream tempFileStream = new FileInputStream(tempFile);

            final Bitmap bitmap = ResizeImageLogic
                    .modifyOrientation(ResizeImageLogic.decode(tempFileStream), exifInterface);
            cropStorage.saveTempResizeFile(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
        } catch (FileNotFoundException e){
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }
        return null;
    }

    /**
     * Reads cropStorage's crop file and resizes it with resizeImageLogic, passing null as the
     * second argument. The result is written as JPEG at quality 90 through editProfileStorage, and
     * the refreshed working profile is returned.
     */
    public UserProfile saveCropImageFromStorage() throws UCException {
        try {
            File cropFile = cropStorage.getCropFile();
            InputStream tempFileStream = new FileInputStream(cropFile);

            //Масштабирование и поворот картинки
            final Bitmap scaledAndOrientedBmp = resizeImageLogic.resizeImage(tempFileStream, null);

            editProfileStorage.saveNewPhotoToFile(new EditProfileStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    scaledAndOrientedBmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
        } catch (FileNotFoundException e){
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }
        return loadProfileFromEditStorage();
    }

    /**
     * Mixes its sources. Id, first name, age and interests come from profileStorage, which this
     * class never edits. Birthday, sex, about, language ids and photos come from the working copy,
     * so age is not recomputed here from an edited birthday.
     */
    private UserProfile loadProfileFromEditStorage(){
        return new UserProfile(profileStorage.getUserId(),
                profileStorage.getUserFirstName(), editProfileStorage.getUserBirthday(),
                editProfileStorage.getSex(), profileStorage.getUserAge(), editProfileStorage.getUserAbout(),
                editProfileStorage.getUserLanguageIds(), profileStorage.getUserInterests(),
                editProfileStorage.getUserPhotoDescriptionsList());
    }

    /**
     * Maps each id to its language name, keeping the order. An empty list yields an empty list.
     */
    private List<String> parseLanguagesFromIdsToValues(List<Long> langIDs) {
        List<String> languages = new ArrayList<>();

        for (int i = 0; i < langIDs.size(); i++) {
            languages.add(referencesStorage.getLanguageSafeById(langIDs.get(i)).getName());
        }

        return languages;
    }
}
