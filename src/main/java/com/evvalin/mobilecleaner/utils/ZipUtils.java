package com.evvalin.mobilecleaner.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Extracts the entry named entryName from zipFile to folderPath/entryName, replacing an older
     * copy. A missing or unreadable zip throws IOException; a zip without that entry extracts
     * nothing.
     */
    public static void upZipSelectedFile(File zipFile, String folderPath, String entryName)
            throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            ZipEntry entry = zf.getEntry(entryName);
            if (entry == null || entry.isDirectory()) {
                return;
            }
            InputStream in = zf.getInputStream(entry);
            OutputStream out = new FileOutputStream(new File(folderPath, entryName));
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            zf.close();
        }
    }
}
