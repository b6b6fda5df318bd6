package com.evvalin.mobilecleaner.utils;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Deletes junk found by the cleaner. Missing paths are skipped.
 */
public class CleanUtils {

    /**
     * Empties the app's own cache folder and its external cache folder.
     */
    public static void clearAllCache(Context context) {
        deleteContent(context.getCacheDir());
        deleteContent(context.getExternalCacheDir());
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void deleteFileByPath(String path) {
        deleteFile(new File(path));
    }

    public static void deleteFileByList(List<String> paths) {
        for (String path : paths) {
            deleteFileByPath(path);
        }
    }

    private static void deleteContent(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            deleteContent(file);
        }
        file.delete();
    }
}
