/*
 * Manages a pin draft kept in CreatePinViewStorage, holding a location, a message and photos, and
 * submits that draft to the server. saveCoordinateForStorage starts a draft by clearing storage
 * and recording a fresh location. Photos from the gallery or the camera are first written as JPEG
 * into CropStorage's temporary resize file. After cropping, saveCropImageFromStorage resizes the
 * crop file and stores it as a new draft photo. addPinForServer saves the message and uploads the
 * draft. Methods that return a CreatePin rebuild it from storage, so the caller always sees the
 * stored draft. Storage, network, IO and interruption failures are all rethrown as UCException.
 */
package ru.briredor.client.usecases.pins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.briredor.client.entities.UserLocation;
import ru.briredor.client.entities.pins.CreatePin;
import ru.briredor.client.logic.ResizeImageLogic;
import ru.briredor.client.logic.language.LanguageLogic;
import ru.briredor.client.logic.userlocation.UserLocationLogic;
import ru.briredor.client.network.exception.NetworkException;
import ru.briredor.client.network.pin.CreatePinApi;
import ru.briredor.client.storage.auth.AuthStorage;
import ru.briredor.client.storage.crop.CropStorage;
import ru.briredor.client.storage.exception.StorageException;
import ru.briredor.client.storage.pins.CreatePinViewStorage;
import ru.briredor.client.usecases.exception.UCException;

public class CreatePinViewUC {
    private Context context;
    private LanguageLogic languageLogic;
    private AuthStorage authStorage;
    private CreatePinApi createPinApi;
    private CreatePinViewStorage createPinViewStorage;
    private ResizeImageLogic resizeImageLogic;
    private UserLocationLogic userLocationLogic;
    private CropStorage cropStorage;

    public CreatePinViewUC(
            Context context,
            LanguageLogic languageLogic,
            AuthStorage authStorage,
            CreatePinApi createPinApi,
            CreatePinViewStorage createPinViewStorage,
            ResizeImageLogic resizeImageLogic,
            UserLocationLogic userLocationLogic,
            CropStorage cropStorage
    ) {
        this.context = context;
        this.languageLogic = languageLogic;
        this.authStorage = authStorage;
        this.createPinApi = createPinApi;
        this.createPinViewStorage = createPinViewStorage;
        this.resizeImageLogic = resizeImageLogic;
        this.userLocationLogic = userLocationLogic;
        this.cropStorage = cropStorage;
    }

    /**
     * The draft is cleared before the location is saved, so any earlier message and photos are
     * discarded. If the location step throws a StorageException, the draft stays cleared and no
     * CreatePin is returned.
     */
    public CreatePin saveCoordinateForStorage() throws UCException {
        createPinViewStorage.clearPinView();

        try {
            UserLocation userLocation = userLocationLogic.getFreshOnlyUserLocation();
            createPinViewStorage.saveCoordinate(userLocation.getLatitude(), userLocation.getLongitude());
        } catch (StorageException e) {
            throw new UCException(e);
        }

        return downloadCreatePinViewFromStorage();
    }

    /**
     * All four values are read from storage at call time. Nothing is cached in this class, so the
     * snapshot reflects every save and removal made before the call.
     */
    private CreatePin downloadCreatePinViewFromStorage() {
        return new CreatePin(
                createPinViewStorage.getPinViewMessage(),
                createPinViewStorage.getPhotosPath(),
                createPinViewStorage.getPinViewLatitude(),
                createPinViewStorage.getPinViewLongitude()
        );
    }

    /**
     * The message is stored before the upload, so the draft keeps it even if the network call
     * fails. The values sent are then read back from storage rather than taken from the argument.
     */
    public CreatePin addPinForServer(String message) throws UCException {
        createPinViewStorage.savePinViewMessage(message);

        long languageId = languageLogic.recognizeLanguageToBeUsedWithServer().getId();
        String authToken = authStorage.getAuthToken();

        try {
            createPinApi.addPinForServer(
                    languageId,
                    authToken,
                    createPinViewStorage.getPinViewMessage(),
                    createPinViewStorage.getPhotosPath(),
                    createPinViewStorage.getPinViewLatitude(),
                    createPinViewStorage.getPinViewLongitude()
            );
        } catch (NetworkException e) {
            throw new UCException(e);
        }

        // Fixed pause after the upload before returning the stored pin
        try {
            // Blocks the calling thread for 1500 ms. An interrupt here becomes a UCException even
            // though the upload has already finished.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new UCException(e);
        }

        return downloadCreatePinViewFromStorage();
    }

    /**
     * Removes the photo at the given path from the draft and returns the updated draft. A storage
     * failure is rethrown as UCException.
     */
    public CreatePin removePhotoOfStorage(String filePath) throws UCException {
        try {
            createPinViewStorage.removePhoto(filePath);
        } catch (StorageException e) {
            throw new UCException(e);
        }

        return downloadCreatePinViewFromStorage();
    }

    /**
     * Start of the camera path. The caller gets this file for the camera to write into, and
     * saveTempFileFromCamera later reads the file back through getTempFile.
     */
    public File getTempPlaceForCameraPhoto() {
        return createPinViewStorage.prepareTempFileForNewPhoto();
    }

    /**
     * Decodes the picked image with ResizeImageLogic.decode. It then has CropStorage open a stream
     * for its temp resize file, and the callback writes the bitmap there as JPEG at quality 90.
     * Unlike the camera path, no EXIF orientation is applied here.
     */
    public Void saveTempFileFromGalery(Uri uri) throws UCException {
        try {
            InputStream imageStream = context.getContentResolver().openInputStream(uri);
            final Bitmap bitmap = ResizeImageLogic.decode(imageStream);

            // The bitmap is final so the anonymous callback can capture it. CropStorage supplies
            // the output stream the callback writes into.
            cropStorage.saveTempResizeFile(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
        } catch (FileNotFoundException e) {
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
            File tempFile = createPinViewStorage.getTempFile();
            // EXIF data is read from the camera file's path so the decoded bitmap can be rotated
            // to match how the photo was taken.
            ExifInterface exifInterface = new ExifInterface(tempFile.getAbsolutePath());
            InputStream tempFileStream = new FileInputStream(tempFile);
            // The image is decoded first and then passed with the EXIF data to modifyOrientation.
            // The bitmap written below is therefore the reoriented one.
            final Bitmap bitmap = ResizeImageLogic.modifyOrientation(ResizeImageLogic.decode(tempFileStream), exifInterface);

            cropStorage.saveTempResizeFile(new CropStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
        } catch (FileNotFoundException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }

        return null;
    }

    /**
     * Final step after cropping. The crop file is resized through the injected ResizeImageLogic
     * with a null second argument and saved as a new draft photo at JPEG quality 90. The method
     * then returns the draft including that photo.
     */
    public CreatePin saveCropImageFromStorage() throws UCException {
        try {
            File cropFile = cropStorage.getCropFile();
            InputStream cropFileStream = new FileInputStream(cropFile);
            final Bitmap scaledAndOrientedBmp = resizeImageLogic.resizeImage(cropFileStream, null);
            createPinViewStorage.saveNewPhotoToFile(new CreatePinViewStorage.FillStreamCallback() {
                @Override
                public void fillStream(OutputStream os) throws IOException {
                    scaledAndOrientedBmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            });
        } catch (FileNotFoundException e) {
            throw new UCException(e);
        } catch (StorageException e) {
            throw new UCException(e);
        } catch (IOException e) {
            throw new UCException(e);
        }

        return downloadCreatePinViewFromStorage();
    }
}
