/*
 * Prepares a photo file for upload as an in-memory JPEG stream: it reads the image size, decodes a
 * downsampled bitmap near the target box, rotates it by its EXIF orientation, and lowers JPEG
 * quality in steps of 10 until the bytes fit within MAX_SIZE, 102400 bytes.
 */
package com.tq.shequ.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.tq.utils.ExifUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageCompressor {

    private static final long MAX_SIZE = 1024 * 100;

    private static Bitmap rotateBitmap(Bitmap origin, int angle) {
        Bitmap rotated = origin;
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            rotated = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
            // createBitmap can return the same bitmap; the original is recycled only when a new
            // one was made.
            if (rotated != origin) {
                origin.recycle();
            }
        }

        return rotated;
    }

    private static InputStream compressToStream(Bitmap bitmap) {
        int quality = 100;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        while (os.toByteArray().length > MAX_SIZE) {
            os.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }

        return new ByteArrayInputStream(os.toByteArray());
    }

    public static InputStream compressFile(String filePath) {
        return compressFile(filePath, 480.0f, 800.0f);
    }

    public static InputStream compressFile(String filePath,
                                           float targetWidth, float targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;

        float shortSide = Math.min(targetWidth, targetHeight);
        float longSide = Math.max(targetWidth, targetHeight);

        // Compares short side with short side and long side with long side, so orientation does
        // not matter; a 3000x4000 file against 480x800 gives max(6, 5) = 6, which BitmapFactory
        // rounds down to the power of two 4.
        int sampleSize = Math.max((int)(Math.min(options.outWidth, options.outHeight) / shortSide),
                (int)(Math.max(options.outWidth, options.outHeight) / longSide));
        // An image smaller than the target gives 0, raised to 1 so it decodes at full size.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        int degree = ExifUtils.readExifOrientation(filePath);
        if (degree > 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }

        return compressToStream(bitmap);
    }

}
