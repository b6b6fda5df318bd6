/*
 * Lists the files in a BackupApp folder on the storage path from SdcardUtils, showing each as an
 * AppInfo row with an icon when the file parses as a package. initView builds the path, fills the
 * shared appInfos list through loadBackupFiles, binds it to the adapter and shows either the list
 * or the empty panel. Deletions from the delete bar, the confirm dialog or a "deletebackup"
 * broadcast all follow one cycle: remove files, clear appInfos, reload from the folder, then
 * refresh the view. A receiver registered in initView shows or hides the delete bar as the
 * selection changes, and onDestroy unregisters it.
 */
package com.evvalin.mobilecleaner.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.BackupHistoryAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.dialog.BackupHistoryDialog;
import com.evvalin.mobilecleaner.model.AppInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.SdcardUtils;

import java.io.File;
import java.util.ArrayList;

public class BackupHistoryActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Shared list behind the adapter; reloads clear and refill this same object, so the adapter
     * bound to it sees changes after notifyDataSetChanged.
     */
    private ArrayList<AppInfo> appInfos;
    private BackupHistoryAdapter backupHistoryAdapter;
    /**
     * Holds the last entry built by loadBackupFiles; each file replaces it.
     */
    private AppInfo appInfo;
    private LinearLayout ll_NoFile;
    private LinearLayout ll_delete;
    private TextView tv_delete;
    /**
     * Backup folder, set in initView; every reload and delete reads from it.
     */
    private String path;





    /**
     * Handles two actions sent from elsewhere: a selection change, which recounts flagged entries
     * to toggle the delete bar, and "deletebackup", which reloads the list from disk.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.backhistory.select")) {
                selectedCount = 0;
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).flag) {
                        selectedCount++;

                    }
                    // Visibility is set inside the loop after each item, so it ends matching the
                    // final count; for an empty list it is left as it was.
                    if (selectedCount == 0) {
                        ll_delete.setVisibility(View.GONE);
                    } else {
                        ll_delete.setVisibility(View.VISIBLE);
                    }
                }
            }

            if ("deletebackup".equals(intent.getAction())) {
                // Cleared before reloading because loadBackupFiles only appends; with three files
                // and one deleted elsewhere this gives two rows, not five.
                appInfos.clear();
                loadBackupFiles(path);
                backupHistoryAdapter.notifyDataSetChanged();
                if (appInfos.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    ll_NoFile.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    ll_NoFile.setVisibility(View.GONE);
                }
            }
        }
    };
    //判断选中多少个item
    private int selectedCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_history);

    }

    /**
     * Removes one file by path without touching appInfos, so callers reload afterwards.
     */
    private void deleteBackupFile(String codePath) {
        File f = new File(codePath);
        f.delete();
    }

    /**
     * Reads the archive's package info without installing it; pointing sourceDir and
     * publicSourceDir at the file lets loadIcon take the icon from the archive's own resources.
     * Returns null when the file does not parse as a package.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return appInfo.loadIcon(pm);
        }
        return null;
    }

    class GetAppsThread extends Thread {
        @Override
        public void run() {
            super.run();

            loadBackupFiles(path);


            Bundle bundle = new Bundle();

            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            msg.obj = appInfo;

            mHandler.sendMessage(msg);
        }
    }


    /**
     * Message 1 appends the AppInfo carried in obj and refreshes the adapter; other codes are
     * ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    AppInfo appInfo = (AppInfo) msg.obj;
                    appInfos.add(appInfo);
                    backupHistoryAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends one entry per file in the folder and never clears, so callers clear appInfos first.
     * If the folder is missing or unreadable, listFiles() returns null and nothing is added. Files
     * that do not parse as packages are still added, with no icon.
     */
    private void loadBackupFiles(String dirPath) {

        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // A fresh object per file; reusing one would leave every row referring to the last
                // file.
                appInfo = new AppInfo();
                File file = files[i];
                String filename = file.getName();
                String path = file.getPath();
                ApplicationInfo info = null;
                PackageManager pm = getPackageManager();
                PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                // Every file gets its name, path and size, so one that is not a package can still
                // be listed and deleted.
                appInfo.fileName = file.getName();
                appInfo.codePath = path;
                appInfo.size = FormatUtils.formatBytesInByte(file.length());
                if (packageArchiveInfo != null) {
                    info = packageArchiveInfo.applicationInfo;
                    String appName = pm.getApplicationLabel(info).toString();
                    String packageName = info.packageName;
                    String version = packageArchiveInfo.versionName;
                    Drawable icon = pm.getApplicationIcon(info);
                    Drawable icons = info.loadIcon(pm);


                    // The icon comes from getApkIcon, which loads it from the archive at this
                    // path.
                    appInfo.icon = getApkIcon(mContext, path);


                }
                appInfos.add(appInfo);

            }
        }
    }

    /**
     * Builds a confirm dialog from a custom layout; OK deletes every file in the folder, not only
     * the flagged ones.
     */
    private void setDialog() {
        LayoutInflater inflater = LayoutInflater.from(BackupHistoryActivity.this);
        View view = inflater.inflate(R.layout.backup_delete_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(BackupHistoryActivity.this);
        final AlertDialog dialog = builder.setView(view).show();
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // A missing or unreadable folder yields a null listing, so nothing is deleted and
                // the reload below finds no files.
                File f = new File(path);
                File[] files = f.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        file.delete();
                    }
                }
                appInfos.clear();
                loadBackupFiles(path);
                // Unlike the other reload paths, this one binds a new adapter to the refilled list
                // instead of calling notifyDataSetChanged.
                backupHistoryAdapter = new BackupHistoryAdapter(mContext, appInfos);
                mListView.setAdapter(backupHistoryAdapter);
                if (appInfos.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    ll_NoFile.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    ll_NoFile.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void initView() {
        BannerUtils.setTitle(mActivity, R.string.backup_history);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setVisibility(View.VISIBLE);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        ll_NoFile = (LinearLayout) findViewById(R.id.ll_nofiles);
        ll_NoFile.setVisibility(View.GONE);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);

        appInfos = new ArrayList<AppInfo>();
        // Every load and delete below reads this folder, so it must be set before the first
        // loadBackupFiles call.
        path= SdcardUtils.getSdcard1() + "/BackupApp/";

        loadBackupFiles(path);


        backupHistoryAdapter = new BackupHistoryAdapter(mContext, appInfos);
        mListView.setAdapter(backupHistoryAdapter);
        // With no files the empty panel replaces the list; the same check repeats after each
        // reload.
        if (appInfos.size() == 0) {
            mListView.setVisibility(View.GONE);
            ll_NoFile.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            ll_NoFile.setVisibility(View.GONE);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens a detail dialog for the tapped row, using position i as a direct index
                // into appInfos.
                BackupHistoryDialog backupHistoryDialog = new BackupHistoryDialog(mContext, appInfos.get(i), R.style.MyDialog);
                backupHistoryDialog.show();

            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the bar, then deletes the file of each flagged entry; the reload that
                // follows replaces all entries with fresh AppInfo objects.
                ll_delete.setVisibility(View.GONE);
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).flag) {
                        deleteBackupFile(appInfos.get(i).codePath);
                    }
                }

                appInfos.clear();
                loadBackupFiles(path);
                backupHistoryAdapter.notifyDataSetChanged();

                if (appInfos.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    ll_NoFile.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    ll_NoFile.setVisibility(View.GONE);
                }

            }
        });

        // Both actions go through the same receiver, which stays registered until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.backhistory.select");
        filter.addAction("deletebackup");
        registerReceiver(broadcastReceiver, filter);




    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        mContext.unregisterReceiver(broadcastReceiver);
    }
}
