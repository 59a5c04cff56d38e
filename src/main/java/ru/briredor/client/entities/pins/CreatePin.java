/*
 * Immutable draft of a pin before upload: message text, local photo file paths and a point. The
 * list is stored by reference, not copied, so later changes by the caller show through
 * getPhotosPath.
 */
package ru.briredor.client.entities.pins;

import java.util.List;

/**
 * Черновик заметки: текст, фотографии и место.
 */
public class CreatePin {

    private final String message;
    private final List<String> photosPath;
    private final double lat;
    private final double lng;

    public CreatePin(String message, List<String> photosPath, double lat, double lng) {
        this.message = message;
        this.photosPath = photosPath;
        this.lat = lat;
        this.lng = lng;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getPhotosPath() {
        return photosPath;
    }
}
