/*
 * Loads four cleaning path tables shipped as zipped assets and keeps them in a process-wide
 * singleton. Each getter runs its loader first, and a loader acts only while its collection is
 * empty. A loader copies the asset into the app's files directory, extracts one entry, splits the
 * text into lines and tab fields, then deletes both temporary files. Cache entries pass their
 * paths through replacePath, and regPath expands "<<<" patterns against the file system for
 * callers. Outside a Chinese locale, entries whose checked text holds CJK characters are dropped.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;

import com.evvalin.mobilecleaner.model.PathModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 清理模块路径数据工具类 <br/>
 * 广告路径取自于assets/adz压缩包中的custompath文件 <br/>
 * 安装包路径取自于assets/akz压缩包中的apkpath文件 <br/>
 * 缓存信息取自于assets/caz压缩包中的cache文件 <br/>
 * 垃圾文件信息取自于assets/apz压缩包中的app文件
 */
public class CleanDBUtils {

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the Context passed on that call; later calls ignore their context.
     */
    private static CleanDBUtils mCleanDBUtils;
    private ArrayList<PathModel> ads = new ArrayList<>();
    private ArrayList<String> apks = new ArrayList<>();

    /**
     * key(string)为packagename，value为缓存名和缓存路径 <br/>
     * PathModel.name 为缓存名 <br/>
     * PathModel.path为缓存路径，以规则自定义
     */
    private ConcurrentHashMap<String, ArrayList<PathModel>> caches = new ConcurrentHashMap<String, ArrayList<PathModel>>();
    /**
     * key(string)为packagename，value为缓存名和缓存路径 <br/>
     * PathModel.name 为缓存名 <br/>
     * PathModel.path为缓存路径
     */
    private ConcurrentHashMap<String, ArrayList<PathModel>> junks = new ConcurrentHashMap<String, ArrayList<PathModel>>();
    private Context mContext;

    private CleanDBUtils(Context context) {
        mContext = context;
    }

    public static CleanDBUtils getInstance(Context context) {
        if (mCleanDBUtils == null) {
            mCleanDBUtils = new CleanDBUtils(context);
        }
        return mCleanDBUtils;
    }

    /**
     * Each custompath line is a path, then a name, tab-separated. A line with fewer than two
     * fields throws and the catch swallows it. The entries read so far remain, the temporary files
     * stay, and since the list is then non-empty no later call reloads it.
     */
    private void initAds() {
        if (ads == null || ads.size() <= 0) {
            try {
                AssetsUtils.copyAssetFile(mContext, "adz");
                File src = new File(mContext.getFilesDir(), "adz");
                ZipUtils.upZipSelectedFile(src, src.getParent(), "custompath");
                File custompath = new File(src.getParent(), "custompath");
                String filestr = AssetsUtils.getFileString(custompath);
                // split drops trailing empty strings, so a final newline adds no empty line.
                String[] adspaths = filestr.split("\n");
                if (adspaths.length > 0) {
                    ads = new ArrayList<PathModel>();
                    for (String p : adspaths) {
                        String[] path = p.split("\t");
                        PathModel pm = new PathModel();
                        pm.path = path[0];
                        pm.name = path[1];
                        ads.add(pm);
                    }
                }
                new File(mContext.getFilesDir(), "adz").delete();
                new File(mContext.getFilesDir(), "custompath").delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One path per line; duplicates are skipped with a linear contains, so loading time grows
     * quadratically with the line count.
     */
    private void initApks() {
        if (apks == null || apks.size() <= 0) {
            try {
                AssetsUtils.copyAssetFile(mContext, "akz");
                File src = new File(mContext.getFilesDir(), "akz");
                ZipUtils.upZipSelectedFile(src, src.getParent(), "apkpath");
                File apkpath = new File(src.getParent(), "apkpath");
                String filestr = AssetsUtils.getFileString(apkpath);
                String[] apkpaths = filestr.split("\n");
                if (apkpaths.length > 0) {
                    apks = new ArrayList<String>();
                    for (String p : apkpaths) {
                        if (!apks.contains(p)) {
                            apks.add(p);
                        }
                    }
                }
                new File(mContext.getFilesDir(), "akz").delete();
                new File(mContext.getFilesDir(), "apkpath").delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initCaches() {
        if (caches == null || caches.size() <= 0) {
            try {
                AssetsUtils.copyAssetFile(mContext, "caz");
                File src = new File(mContext.getFilesDir(), "caz");
                ZipUtils.upZipSelectedFile(src, src.getParent(), "cache");
                File cachefile = new File(src.getParent(), "cache");
                String filestr = AssetsUtils.getFileString(cachefile);
                String[] cachepaths = filestr.split("\n");
                if (cachepaths.length > 0) {
                    caches = new ConcurrentHashMap<String, ArrayList<PathModel>>();
                    // Read once per load, so a later locale change does not refilter a table that
                    // is already loaded.
                    boolean isChinese = Locale.getDefault().getLanguage().equalsIgnoreCase("zh");

                    for (String p : cachepaths) {
                        // Fields are package, a text checked for CJK characters, cache name and
                        // rule path. Example: "com.a\tx\tImages\t@1/img" files an entry named
                        // Images with path /Android/data/com.a/cache/img under com.a.
                        String[] path = p.split("\t");
                        if (!isChinese && isContainChinese(path[1])) {
                            continue;
                        }
                        String pkg = path[0];
                        ArrayList<PathModel> paths = caches.get(pkg);
                        if (paths == null) {
                            paths = new ArrayList<PathModel>();
                        }
                        PathModel pm = new PathModel();
                        pm.name = path[2];
                        pm.path = path[3];
                        pm.path = replacePath(pm.path, pkg);
                        paths.add(pm);
                        // put runs after every add so a newly created list enters the map;
                        // re-putting an existing list changes nothing.
                        caches.put(pkg, paths);
                    }
                }
                new File(mContext.getFilesDir(), "caz").delete();
                new File(mContext.getFilesDir(), "cache").delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initJunks() {
        if (junks == null || junks.size() <= 0) {
            try {
                AssetsUtils.copyAssetFile(mContext, "apz");
                File src = new File(mContext.getFilesDir(), "apz");
                ZipUtils.upZipSelectedFile(src, src.getParent(), "app");
                File appath = new File(src.getParent(), "app");
                String filestr = AssetsUtils.getFileString(appath);
                String[] junkpaths = filestr.split("\n");
                if (junkpaths.length > 0) {
                    junks = new ConcurrentHashMap<String, ArrayList<PathModel>>();
                    boolean isChinese = Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
                    for (String p : junkpaths) {
                        // Fields here are name, package and path, in a different order from the
                        // cache table.
                        String[] path = p.split("\t");
                        String pkg = path[1];
                        ArrayList<PathModel> paths = junks.get(pkg);
                        if (paths == null) {
                            paths = new ArrayList<PathModel>();
                        }
                        PathModel pm = new PathModel();
                        pm.name = path[0];
                        if (!isChinese && isContainChinese(pm.name)) {
                            continue;
                        }
                        // A line with only two fields is skipped, and a package whose lines are
                        // all skipped gets no map key.
                        if (path.length > 2) {
                            pm.path = path[2];
                            //原始文件路径会出现空文件路径
                            paths.add(pm);
                            junks.put(pkg, paths);
                        }
                    }
                }
                new File(mContext.getFilesDir(), "apz").delete();
                new File(mContext.getFilesDir(), "app").delete();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds any character from U+4E00 to U+9FA5, the basic CJK Unified Ideographs block; the
     * pattern is recompiled on every call.
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 规则<br/>
     * @2 替换为/Android/data/包名/files     <br/>
     * @3 替换为/Android/data/包名/     <br/>
     * @ 加其他字符替换为/Android/data/包名/cache     <br/>
     * 其他路径原样返回      <br/>
     *
     * @param path 路径
     * @param pkg  包名
     * @return 替换后的路径
     */
    public String replacePath(String path, String pkg) {
        // A path shorter than two characters throws StringIndexOutOfBoundsException here; in
        // initCaches that ends the load through its catch.
        char firstChar = path.charAt(0);
        char secondChar = path.charAt(1);
        String cachepath = "/Android/data/" + pkg + "/" + "cache";
        String filespath = "/Android/data/" + pkg + "/" + "files";
        String datapath = "/Android/data/" + pkg + "/";
        // Both rule characters are dropped and the rest is appended. With pkg com.a, "@2/x" gives
        // /Android/data/com.a/files/x. "@3x" gives /Android/data/com.a/x, because datapath already
        // ends in a slash. "@9/y" gives /Android/data/com.a/cache/y.
        if (firstChar == '@') {
            if (secondChar == '2') {
                StringBuilder sb = new StringBuilder(path.length() - 2 + filespath.length());
                return sb.append(filespath).append(path.substring(2)).toString();
            } else if (secondChar == '3') {
                StringBuilder sb = new StringBuilder(path.length() - 2 + datapath.length());
                return sb.append(datapath).append(path.substring(2)).toString();
            } else {
                StringBuilder sb = new StringBuilder(path.length() - 2 + cachepath.length());
                return sb.append(cachepath).append(path.substring(2)).toString();
            }
        }
        return path;
    }

    /**
     * 支持文件名规则
     *
     * @param prepath 前缀路径 不包含支持规则
     * @param submark 支持规则
     * @return 匹配到且存在的文件绝对路径
     */
    public static ArrayList<String> regPath(String prepath, String submark) {
        // Example: prepath /sdcard and submark "app/<<<[0-9]+/cache" give catalogue "app/" and
        // regex "[0-9]+". A folder /sdcard/app/123 turns submark into "app/123/cache", which is
        // kept only if /sdcard/app/123/cache exists. Without "<<<" the list stays empty.
        ArrayList<String> paths = new ArrayList<String>();
        int startfold = 0;
        if ((startfold = submark.indexOf("<<<")) >= 0) {
            String catalogue = submark.substring(0, startfold);
            String fileregex = submark.substring(submark.indexOf("<<<") + "<<<".length());
            String regex = "";
            // The regex is the text after "<<<" up to the first slash. With no slash, or one right
            // at the start, it stays empty, and matching "" accepts no non-empty file name.
            if (fileregex.indexOf("/") > 0) {
                regex = fileregex.substring(0, fileregex.indexOf("/"));
            }
            if (new File(prepath, catalogue).exists()) {
                File[] files = new File(prepath, catalogue).listFiles();
                // listFiles gives null when the catalogue is a file or cannot be read.
                if (files != null) {
                    for (File filterFiles : files) {
                        // matches requires the whole name to fit the regex, not just a part of it.
                        if (filterFiles.getName().matches(regex)) {
                            // replace swaps every literal occurrence of "<<<" followed by the
                            // regex text.
                            String replace = submark.replace("<<<" + regex, filterFiles.getName());
                            if (new File(prepath, replace).exists()) {
                                paths.add(new File(prepath, replace).getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Each getter returns the held collection itself, so changes made by one caller are seen by
     * every later caller.
     */
    public ArrayList<PathModel> getAds() {
        initAds();
        return ads;
    }

    public ArrayList<String> getApks() {
        initApks();
        return apks;
    }

    public ConcurrentHashMap<String, ArrayList<PathModel>> getCaches() {
        initCaches();
        return caches;
    }

    public ConcurrentHashMap<String, ArrayList<PathModel>> getJunks() {
        initJunks();
        return junks;
    }
}
