package com.evvalin.mobilecleaner.utils;

import android.content.Context;

import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The user's ignore list: packages that boost and junk clean leave alone. It is kept as JSON in
 * the ConfigUtils store, one entry per package name (package name and app name; icons are not
 * stored). Methods are synchronized because worker threads read it while the UI changes it.
 */
public class IgnoreListUtils {
    private static final String KEY_IGNORE_LIST = "ignore_list";
    private static IgnoreListUtils ignoreListUtils;

    private final Gson gson = new Gson();

    /**
     * What is stored for one entry; IgnoreInfo itself also holds a Drawable.
     */
    private static class Entry {
        String packageName;
        String appName;
    }

    public static synchronized IgnoreListUtils getInstance() {
        if (ignoreListUtils == null) {
            ignoreListUtils = new IgnoreListUtils();
        }
        return ignoreListUtils;
    }

    /**
     * A new list on every call, never null; only packageName and appName are set.
     */
    public synchronized ArrayList<IgnoreInfo> getIgnoreList(Context context) {
        ArrayList<IgnoreInfo> list = new ArrayList<>();
        for (Entry entry : load(context)) {
            IgnoreInfo info = new IgnoreInfo();
            info.packageName = entry.packageName;
            info.appName = entry.appName;
            list.add(info);
        }
        return list;
    }

    /**
     * Adds each entry whose package is not listed yet.
     */
    public synchronized void addIgnoreList(Context context, ArrayList<IgnoreInfo> infos) {
        ArrayList<Entry> entries = load(context);
        for (IgnoreInfo info : infos) {
            add(entries, info);
        }
        save(context, entries);
    }

    public synchronized void addIgnore(Context context, IgnoreInfo info) {
        ArrayList<Entry> entries = load(context);
        add(entries, info);
        save(context, entries);
    }

    public synchronized void deleteIgnoreInfo(Context context, String packageName) {
        ArrayList<Entry> entries = load(context);
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).packageName.equals(packageName)) {
                entries.remove(i);
            }
        }
        save(context, entries);
    }

    private void add(ArrayList<Entry> entries, IgnoreInfo info) {
        for (Entry entry : entries) {
            if (entry.packageName.equals(info.packageName)) {
                return;
            }
        }
        Entry entry = new Entry();
        entry.packageName = info.packageName;
        entry.appName = info.appName;
        entries.add(entry);
    }

    private ArrayList<Entry> load(Context context) {
        String json = ConfigUtils.getString(context, KEY_IGNORE_LIST, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<Entry>>() {
        }.getType());
    }

    private void save(Context context, ArrayList<Entry> entries) {
        ConfigUtils.setString(context, KEY_IGNORE_LIST, gson.toJson(entries));
    }
}
