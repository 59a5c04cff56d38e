/*
 * Decodes an image stream, scales it down so its longer side fits the longer side of the screen,
 * then applies the EXIF orientation. The screen limit is read once in the constructor. resizeImage
 * calls decode, which closes the stream, and then modifyOrientation, which returns either the same
 * bitmap or a transformed copy.
 */
package ru.briredor.client.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Масштабирование и поворот картинок перед отправкой на сервер: большая сторона уменьшается до
 * большей стороны экрана, поворот берётся из EXIF.
 */
public class ResizeImageLogic {

    private final int maxSide;

    public ResizeImageLogic(Context appContext) {
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // Longer screen side in pixels; for example, 1080x1920 gives 1920.
        maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * exif может быть null: тогда картинка не поворачивается.
     */
    public Bitmap resizeImage(InputStream inputStream, ExifInterface exif) throws IOException {
        Bitmap bitmap = decode(inputStream);
        // decodeStream returns null for data it cannot decode, and that case is turned into an
        // IOException here.
        if (bitmap == null) {
            throw new IOException("Image can not be decoded");
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            // Example with maxSide 1920: a 4000x3000 image has side 4000 and scale 0.48, and
            // becomes 1920x1440. An image with its longer side at or under 1920 is kept as
            // decoded.
            float scale = (float) maxSide / side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // Orientation is applied after scaling, so the transform works on the smaller bitmap.
        return exif == null ? bitmap : modifyOrientation(bitmap, exif);
    }

    /**
     * Декодирует картинку в полном размере и закрывает поток, даже если декодирование не удалось.
     * Для null возвращает null.
     */
    public static Bitmap decode(InputStream inputStream) throws IOException {
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static Bitmap modifyOrientation(Bitmap bitmap, ExifInterface exif) {
        Matrix matrix = new Matrix();
        // A missing orientation tag reads as ORIENTATION_NORMAL and falls through to the default
        // branch.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            // Any other value returns the input bitmap itself, with no copy.
            default:
                return bitmap;
        }
        // Makes a filtered copy through the matrix. A 90 or 270 degree turn swaps the sides, so
        // 1920x1440 becomes 1440x1920.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
