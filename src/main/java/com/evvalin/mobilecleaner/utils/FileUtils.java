package com.evvalin.mobilecleaner.utils;

import android.content.Context;

import com.evvalin.mobilecleaner.model.FileInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Large-file search and file size, count and delete helpers.
 */
public class FileUtils {
    private Context mContext;

    public FileUtils(Context context) {
        mContext = context;
    }

    /**
     * Every file under root whose length is at least the "largesize" setting ("5M".."100M",
     * default "10M", in MiB). Never null.
     */
    public ArrayList<FileInfo> getLargeFiles(File root) {
        String largeSize = ConfigUtils.getString(mContext, "largesize", "10M");
        long minSize = Long.parseLong(largeSize.substring(0, largeSize.length() - 1)) * 1024L * 1024L;
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        findLargeFiles(root, minSize, fileInfos);
        return fileInfos;
    }

    private void findLargeFiles(File dir, long minSize, ArrayList<FileInfo> fileInfos) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findLargeFiles(file, minSize, fileInfos);
            } else if (file.length() >= minSize) {
                fileInfos.add(new FileInfo(file, file.getName(),
                        FormatUtils.formatBytesInByte(file.length())));
            }
        }
    }

    /**
     * The absolute paths of the given entries, in list order.
     */
    public ArrayList<String> getAllFilesPath(ArrayList<FileInfo> fileInfos) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileInfo fileInfo : fileInfos) {
            paths.add(fileInfo.getPath().getAbsolutePath());
        }
        return paths;
    }

    /**
     * The sum of getFileSize over every path; an empty list gives 0.
     */
    public static long getFileSize(ArrayList<String> paths) {
        long totalSize = 0;
        for (String path : paths) {
            totalSize += getFileSize(new File(path));
        }
        return totalSize;
    }

    /**
     * Recursive byte count: a file gives its length, a folder the sum of everything under it, a
     * missing path 0.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        size += getFileSize(file);
                    }
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }

    /**
     * Number of files (not folders) at or under the path; a missing path gives 0.
     */
    public static int getFileCount(File f) {
        int count = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        count += getFileCount(file);
                    }
                }
            } else {
                count = 1;
            }
        }
        return count;
    }

    /**
     * Deletes every path in the list, folders with their content.
     */
    public static void deleteFileByList(ArrayList<String> paths) {
        CleanUtils.deleteFileByList(paths);
    }
}
