package com.prirara.application.lazytask.util.photoCropper;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Helpers for system crop requests.
 */
public class CropHelper {

    /**
     * Folder on external storage that receives crop output; the same folder CropImageActivity
     * writes to.
     */
    public static final String CROP_CACHE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/lazytask/image/";

    /**
     * Returns a new file uri in CROP_CACHE_DIR, named by the current time, so that each request
     * writes to its own file. The folder is created when missing.
     */
    public static Uri generateUri() {
        File dir = new File(CROP_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has millisecond resolution, so two calls in the same millisecond get the same
        // uri.
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
