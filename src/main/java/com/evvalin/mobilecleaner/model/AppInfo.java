/*
 * Mutable holder for one app's details: icon, names and version, sizes as longs plus a display
 * string, install time as text and as a long, then process id, battery and selection flags.
 */
package com.evvalin.mobilecleaner.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public long cacheSize;
    public String installTime;
    public long installTimeLong;
    public String size;
    public long totalSize;
    public long dataSize;
    public long codeSize;
    public String appName;//名字
    public String packageName;//包名
    public String versionName;//版本号
    public String fileName;//文件包名
    public String codePath;

    public int pid;
    public float battery;
    public boolean checked;
    public boolean flag = false;
}
