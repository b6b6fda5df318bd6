package com.evvalin.mobilecleaner.model;

import java.io.File;

/**
 * One large file found by FileUtils.getLargeFiles: the file itself, its name and its formatted
 * size.
 */
public class FileInfo {
    private File path;
    private String file_name;
    private String file_size;

    public FileInfo(File path, String file_name, String file_size) {
        this.path = path;
        this.file_name = file_name;
        this.file_size = file_size;
    }

    public File getPath() {
        return path;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_size() {
        return file_size;
    }
}
