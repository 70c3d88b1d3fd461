package com.daltedex.module_pixelpaint.util;

import android.content.Context;

import com.daltedex.base.tplog.TLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * The asset's text as UTF-8, or null when the asset is missing or cannot be read.
     */
    public static String readFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readText(in);
        } catch (IOException e) {
            TLog.w(TAG, "no asset " + path);
            return null;
        }
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    /**
     * The directory that holds the file.
     */
    public static String getDir(String filePath) {
        return new File(filePath).getParent();
    }

    /**
     * Copies the bytes of src over dest. A failure is logged and leaves dest incomplete.
     */
    public static void copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
