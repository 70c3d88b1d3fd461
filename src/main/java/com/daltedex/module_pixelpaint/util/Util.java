package com.daltedex.module_pixelpaint.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    public static boolean activityIsAlive(Context context) {
        return ContextUtil.activityIsAlive(context);
    }

    /**
     * The app's private files directory, ending in a separator so a relative path is appended
     * directly.
     */
    public static String getAppRoot(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The file's text as UTF-8, or null when it is missing or cannot be read.
     */
    public static String readSdCardFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return FileUtil.readText(in);
        } catch (IOException e) {
            return null;
        }
    }
}
