package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.lanravo.LanravoApplicationDelegate;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class ImageUtils {

    private static String TAG = ImageUtils.class.getSimpleName();

    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    @Inject
    public ImageUtils() {

    }

    public Bitmap getProperlyRotatedBitmap(String path) {
        Uri contentUri = Uri.parse(path);
        return rotate(getBitmap(contentUri), getOrientation(contentUri));
    }

    /**
     * Loads optimized {@link Bitmap} for specified {@link Uri}.
     *
     * @param uri {@link Uri} to load
     * @return loaded {@link Bitmap} object or null in case bitmap loading is
     *         failed
     */
    private Bitmap getBitmap(Uri uri) {
        Bitmap bitmap = null;
        int scaleTo = 75; // minimum image size in pixels
        int sampleSize = 1;
        BitmapFactory.Options o;

        try {
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            InputStream is = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, o);
            closeInputStream(is);

            // get sampleSize as powers of 2
            while ((o.outWidth / sampleSize / 2) >= scaleTo
                    && (o.outHeight / sampleSize / 2) >= scaleTo) {
                sampleSize *= 2;
            }

            o = new BitmapFactory.Options();
            o.inSampleSize = sampleSize;
            is = getContext().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, o);
            closeInputStream(is);

        } catch (IOException e) {
            // bitmap stays null
        }

        return bitmap;
    }

    /**
     * Gets {@link ExifInterface} orientation
     *
     * @param selectedImage {@link Uri} of source image.
     * @return orientation setting
     */
    private int getOrientation(Uri selectedImage) {
        int orientation = 0;

        try {
            InputStream inputStream = getContext().getContentResolver().openInputStream(selectedImage);
            if (inputStream != null) {
                ExifInterface exif = new ExifInterface(inputStream);
                inputStream.close();
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }

        } catch (IOException e) {
            ContraUtils.log(this.getClass().getSimpleName(), "e", e, "Failed to get photo orientation!");
        }

        return orientation;
    }

    /**
     * Rotates {@link Bitmap} if {@link ExifInterface} orientation is specified
     *
     * @param bitmap source bitmap
     * @return rotated bitmap
     */
    private Bitmap rotate(Bitmap bitmap, int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                ContraUtils.log(TAG, "d", "EXIF: rotating 90");
                bitmap = rotateBitmap(bitmap, 90);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                ContraUtils.log(TAG, "d", "EXIF: rotating 180");
                bitmap = rotateBitmap(bitmap, 180);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                ContraUtils.log(TAG, "d", "EXIF: rotating 270");
                bitmap = rotateBitmap(bitmap, 270);
                break;
            }
            default:
                break;
        }

        return bitmap;
    }

    /**
     * Rotates {@link Bitmap} for specified angle
     *
     * @param bitmap source
     * @param angle  rotation angle
     * @return rotated bitmap
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Safely closes {@link InputStream} instance
     *
     * @param is {@link InputStream} to close or null
     */
    private void closeInputStream(InputStream is) throws IOException {
        if (is != null) {
            is.close();
        }
    }

    private Context getContext() {
        return LanravoApplicationDelegate.getContext();
    }

}
