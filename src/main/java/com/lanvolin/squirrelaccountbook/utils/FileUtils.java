package com.lanvolin.squirrelaccountbook.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * Returns <external storage>/dir/fileName after making the folders of dir; the file itself is
     * not created. name2 is not used.
     */
    public static File createFile(String dir, String name2, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }
}
