package com.evratec.guanhubao.utils;

import android.os.Environment;

import java.io.File;

public class CommonUtils {

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A file of that name in the app's folder on the SD card; the folder is made if needed. */
    public static File createFileByName(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "guanhubao");
        // Only the folder is made; the returned File is not created, and the result of mkdirs
        // isn't checked.
        dir.mkdirs();
        return new File(dir, name);
    }
}
