package com.renletix.microclass.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String APP_DIR = "MicroClass";

    /**
     * The app's folder of that name ("photo", "video", "buffer") on the external storage, made
     * when missing, with a trailing separator.
     */
    public static String getSavePath(String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
