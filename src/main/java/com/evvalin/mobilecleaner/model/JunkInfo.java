/*
 * Describes one junk entry; pids and services start as empty lists, while paths stays null until
 * assigned.
 */
package com.evvalin.mobilecleaner.model;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class JunkInfo {
    public List<Integer> pids = new ArrayList<>();
    public List<String> paths;
    public List<ComponentName> services = new ArrayList<>();
    public String path;
    public long size;
    public String packageName;
    public boolean isBoost;
}
