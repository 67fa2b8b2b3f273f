/*
 * Runs on a background thread and scans the device's media store for JPEG, PNG, JPG and BMP
 * images, grouping the paths by bucket through addImageToDirectory. It then sets each folder's
 * count from its list and inserts a combined entry at index 0 holding only a name and the total
 * count. Finally it messages the activity's handler, so onScanFinished runs on the main thread
 * after the folders are built.
 */
package com.tq.shequ.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tq.shequ.R;

class ScanImagesTask implements Runnable {
    final ChooseImageActivity activity;
    
    ScanImagesTask(ChooseImageActivity act) {
        this.activity = act;
    }
    
    @Override
    public void run() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = activity.getContentResolver();
        // Columns are read by position below: 0 is the bucket id, 1 its display name, 2 the file
        // path; rows are ordered by modification date.
        Cursor cursor = contentResolver.query(uri, new String[] {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                "mime_type=? or mime_type=? or mime_type=? or mime_type=?",
                new String[] {"image/jpeg", "image/png", "image/jpg", "image/bmp"},
                MediaStore.Images.Media.DATE_MODIFIED);
        while (cursor.moveToNext()) {
        	activity.addImageToDirectory(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
        }
        
        cursor.close();
        // Grouping is finished, so the ids are dropped; addImageToDirectory must not run after
        // this, because it reads dirIds.
        activity.dirIds.clear();
        activity.dirIds = null;
        
        int sizeImages = 0;
        int sizeDirs = activity.dirs.size();
        for (int i=0; i<sizeDirs; i++) {
            ImageDirectory dir = activity.dirs.get(i);
            // Example: folders of 3 and 2 paths get counts 3 and 2, and the total becomes 5.
            dir.setCount(dir.getImages().size());
            sizeImages += dir.getCount();
        }
        
        ImageDirectory dir = new ImageDirectory();
        dir.setName(activity.getString(R.string.image_all_picture));
        dir.setCount(sizeImages);
        // Inserting at 0 shifts the real folders to 1 and up, matching the layout that
        // showDirectory and onScanFinished read.
        activity.dirs.add(0, dir);
        
        // tell the UI thread that scanning is done
        activity.handler.sendEmptyMessage(272);
    }
}
