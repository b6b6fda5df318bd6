package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Storage roots scanned by the cleaner: the primary external storage, and a second (removable)
 * card when the device has one.
 */
public class SdcardUtils {

    public static String getSdcard1() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of the first secondary storage volume, or null when there is none.
     * getExternalFilesDirs lists the app's folder ".../Android/data/<package>/files" on each
     * volume, the primary one first, so the root of a second card is the part before
     * "/Android/data/" of a later entry (null while that volume is not mounted). Never the same
     * path as getSdcard1.
     */
    public static String getSdcard2(Context context) {
        String sdcard1 = getSdcard1();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                String root = path.substring(0, index);
                if (!root.equals(sdcard1)) {
                    return root;
                }
            }
        }
        return null;
    }
}
