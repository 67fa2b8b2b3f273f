/*
 * Creates File handles for new camera photos under DCIM/Camera on external storage, naming each
 * from the current local time to the second.
 */
package com.tq.shequ.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraFileUtil {
    public static final File CAMERA_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    
    public static File createCameraFile() {
        // Creates the folder and any missing parents first; the returned File itself is not
        // created on disk.
        CAMERA_DIR.mkdirs();
        return new File(CAMERA_DIR, generateImageFileName());
    }

    public static String generateImageFileName() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        // The quoted IMG is literal text, so every name has the shape IMG_yyyyMMdd_HHmmss.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
        return dateFormat.format(date) + ".jpg";
    }

}
