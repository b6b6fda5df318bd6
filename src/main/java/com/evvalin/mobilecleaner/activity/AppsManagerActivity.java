/*
 * Lists the installed apps a user can remove or that carry updates, with their sizes, and lets the
 * user sort, search, open per-app details and uninstall the ones they selected. GetAppsThread
 * walks the installed packages off the main thread, measures each app's storage and posts each
 * AppInfo to mHandler tagged with its scan id. The handler appends it to appInfos, re-sorts by the
 * saved "sort" setting and refreshes the adapter. Two receivers keep the screen in step: one drops
 * apps that were uninstalled, the other recounts the selected apps and shows or hides the
 * uninstall bar.
 */
package com.evvalin.mobilecleaner.activity;

import android.app.AlertDialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.action.ActionItem;
import com.evvalin.mobilecleaner.action.QuickAction;
import com.evvalin.mobilecleaner.adapter.AppManagerAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.comparator.DateComparator;
import com.evvalin.mobilecleaner.comparator.NameComparator;
import com.evvalin.mobilecleaner.comparator.SizeComparator;
import com.evvalin.mobilecleaner.dialog.AppsManagerLMDialog;
import com.evvalin.mobilecleaner.model.AppInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.PackageUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppsManagerActivity extends BaseActivity {
    private ArrayList<AppInfo> appInfos;
    private ListView mListView;
    private AppManagerAdapter mAppManagerAdapter;
    private ImageView bHistory;
    private EditText et_search;
    private ImageView iv_delete;
    private LinearLayout ll_uninstall;
    private TextView select;
    private ImageView allbackup;
    private boolean lock;
    private QuickAction mQuickAction;
    private int sortId;
    /**
     * Read by the scan thread on each package; set once in onDestroy so the loop ends on its next
     * check.
     */
    private volatile boolean stop;
    // The latest scan; a refresh starts a new one, and the older scan's apps are dropped.
    private volatile int scanId;

    private int count = 0;
    private int selectedCount  = 0;
    /**
     * Runs on the main thread, so appInfos and the adapter are only changed there, never by the
     * scan thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 carries the id of the scan that built the item; items still queued from
                    // a scan that a refresh replaced fail this check and are discarded.
                    if (msg.arg1 != scanId) break;

                    AppInfo appinfo = (AppInfo) msg.obj;
                    // Each scanned app of the latest scan arrives here one at a time on the main
                    // thread; only this handler appends to appInfos during a scan.
                    appInfos.add(appinfo);
                    // Re-sorting after every arrival keeps the list ordered while it fills, with
                    // no final sort needed when the scan ends.
                    updateSort(ConfigUtils.getInt(mContext, "sort",
                            0));
                    mAppManagerAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }

    };
    private ArrayList<String> operations = new ArrayList<String>();
    /**
     * Keeps appInfos in step with apps removed from the device, including those removed through
     * the uninstall bar.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getData()
                        .getSchemeSpecificPart();
                DLog.i("remove", intent.toString());
                DLog.i("size", intent.toString());
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).packageName.equals(packageName)) {
                        appInfos.remove(i);
                        // Stepping back one index re-checks the element that moved into the
                        // removed slot, so adjacent duplicates of the package are not skipped.
                        i--;
                        mAppManagerAdapter.notifyDataSetChanged();

                    }
                }
            }
        }
    };
    /**
     * Recounts the flagged apps each time the broadcast arrives and shows the total on the counter
     * text.
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.appmanager.select".equals(intent.getAction())) {
				DLog.i("select","--->");
                selectedCount = 0;
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).flag) {
                        selectedCount++;
                    }
                    // The bar's visibility is set on every pass, so the last pass decides it; with
                    // an empty list it is left as it was, though the counter still shows (0).
                    if (selectedCount == 0) {
                        ll_uninstall.setVisibility(View.GONE);
                    } else {
                        ll_uninstall.setVisibility(View.VISIBLE);

                    }

                }
                String total = getString(R.string.backup_total);
                select.setText(total + "(" + selectedCount + ")");

            }
        }
    };
    private long totalSize = 0;

    /**
     * The menu is built from operations, so operations must already hold its two titles, sort
     * first and refresh second.
     */
    private void initQuickAction() {

        mQuickAction = new QuickAction(
                (ImageView) findViewById(R.id.iv_banner_more));
        ActionItem sortItem = new ActionItem();
        sortItem.setTitle(operations.get(0));
        sortItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog();
                mQuickAction.dismiss();
            }
        });
        mQuickAction.addActionItem(sortItem);
        ActionItem refreshItem = new ActionItem();

        refreshItem.setTitle(operations.get(1));
        refreshItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuickAction.dismiss();
                // Starting a new GetAppsThread claims a newer scanId, which makes the old thread
                // stop at its next package and its pending messages be ignored by the handler.
                appInfos.clear();
                new GetAppsThread(AppsManagerActivity.this).start();
                mAppManagerAdapter = new AppManagerAdapter(mContext, appInfos);
                mListView.setAdapter(mAppManagerAdapter);

            }
        });
        mQuickAction.addActionItem(refreshItem);
    }

    /**
     * Binds a new adapter to either the full list or a fresh filtered copy; appInfos itself is
     * never changed here.
     */
    private void searchListView(String content) {

        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        // Blank or whitespace-only input restores the full list and hides the clear icon, which
        // the text watcher has just shown.
        if (content == null || content.trim().length() == 0) {
            iv_delete.setVisibility(View.GONE);
            mAppManagerAdapter = new AppManagerAdapter(mContext, appInfos);
            mListView.setAdapter(mAppManagerAdapter);
            return;
        }

        for (int i = 0; i < appInfos.size(); i++) {
            // Case-insensitive substring match: typing "cAM" keeps an app named "Camera" because
            // both sides are lowercased before the comparison.
            if (appInfos.get(i).appName.toLowerCase().contains(
                    content.toLowerCase())) {
                list.add(appInfos.get(i));
            }

        }
        mAppManagerAdapter = new AppManagerAdapter(mContext, list);
        mListView.setAdapter(mAppManagerAdapter);

    }

    /**
     * Pre-checks the radio button for the saved order; picking any of them applies and saves that
     * order, then closes the dialog.
     */
    private void setDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.item_appsmanagersortdialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(
                view).show();
        RadioButton rbName = (RadioButton) view.findViewById(R.id.name1);
        RadioButton rbSize = (RadioButton) view.findViewById(R.id.size1);
        RadioButton rbDate = (RadioButton) view.findViewById(R.id.date1);
        // A saved value other than 0, 1 or 2 leaves all three buttons unchecked.
        int sort = ConfigUtils.getInt(mContext, "sort");
        if (sort == 0) {
            rbName.setChecked(true);
        } else if (sort == 1) {
            rbSize.setChecked(true);
        } else if (sort == 2) {
            rbDate.setChecked(true);
        }
        rbName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSort(0);
                dialog.dismiss();
            }
        });
        rbSize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSort(1);
                dialog.dismiss();
            }
        });
        rbDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateSort(2);
                dialog.dismiss();
            }
        });

    }

    /**
     * Sorts the adapter's current list in place, 0 by name, 1 by size, 2 by date, and saves the
     * choice under "sort" so the next scan keeps it.
     */
    private void updateSort(int id) {
        sortId = id;
        // Any other id still sets sortId and refreshes the view, but neither sorts nor saves.
        switch (id) {
            case 0:
                //按照名称排序
                Collections.sort(mAppManagerAdapter.getList(),
                        new NameComparator());
                ConfigUtils.setInt(mContext, "sort", 0);
                break;
            case 1:
                //大小排序
                Collections.sort(mAppManagerAdapter.getList(),
                        new SizeComparator());
                ConfigUtils.setInt(mContext, "sort", 1);
                break;
            case 2:
                Collections.sort(mAppManagerAdapter.getList(),
                        new DateComparator());
                ConfigUtils.setInt(mContext, "sort", 2);

                break;
        }

        mAppManagerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the app's uid, or -1 when the package is not installed.
     */
    public int getUid(Context context, String packageName) {

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * appInfos and the adapter must exist before the scan thread starts, since the handler adds to
     * that list and notifies that adapter as soon as the first message arrives.
     */
    @Override
    public void initView() {
        BannerUtils.setTitle(mActivity, R.string.app_manager);
        findViewById(R.id.iv_banner_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_banner_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.show();
            }
        });

        bHistory = (ImageView) findViewById(R.id.iv_backup);
        bHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppsManagerActivity.this, BackupHistoryActivity.class));
            }
        });

        et_search = findViewById(R.id.et_search_content);
        iv_delete = findViewById(R.id.delete);


        mListView = (ListView) findViewById(R.id.mListView);

        ll_uninstall = (LinearLayout) findViewById(R.id.ll_uninstall);

        select = (TextView) findViewById(R.id.tv_total);

        appInfos = new ArrayList<AppInfo>();
        mAppManagerAdapter = new AppManagerAdapter(mContext, appInfos);
        mListView.setAdapter(mAppManagerAdapter);

        GetAppsThread appsThread = new GetAppsThread(this);
        appsThread.start();

        // Filled before initQuickAction, which reads these two entries by index.
        operations.add(getString(R.string.operation_sort));
        operations.add(getString(R.string.operation_refresh));
        initQuickAction();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shown on each edit; searchListView hides it again if the text ended up blank.
                iv_delete.setVisibility(View.VISIBLE);
                searchListView(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the text watcher, which already restores the full list
                // and hides this icon before the rebind below.
                et_search.setText("");
                mAppManagerAdapter = new AppManagerAdapter(mContext, appInfos);
                mListView.setAdapter(mAppManagerAdapter);

            }
        });

        IntentFilter selectFilter = new IntentFilter();
        selectFilter.addAction("com.appmanager.select");
        registerReceiver(selectReceiver, selectFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addDataScheme("package");
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(broadcastReceiver, intentFilter);

        ll_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_uninstall.setVisibility(View.GONE);
                // Opens the system uninstaller for each flagged app and clears its flag; the entry
                // leaves the list only when the package-removed broadcast arrives.
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).flag) {
                        PackageUtils.openUninstaller(AppsManagerActivity.this, appInfos.get(i).packageName);
                        appInfos.get(i).flag = false;
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the adapter may hold a filtered list, so take the item shown at this position
                new AppsManagerLMDialog(mContext, mAppManagerAdapter.getList().get(position), R.style.MyDialog).show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_manager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends a running scan before the receivers go away.
        stop = true;
        mContext.unregisterReceiver(broadcastReceiver);
        mContext.unregisterReceiver(selectReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigUtils.setInt(mContext, "select", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.i("size1", "--->" + appInfos.size());
        // Rebinding the full list also drops any search filter that was active before the screen
        // was left.
        mAppManagerAdapter = new AppManagerAdapter(mContext, appInfos);
        mListView.setAdapter(mAppManagerAdapter);

    }

    /**
     * Each instance is one scan; several can be alive after refreshes, but only the one holding
     * the current scanId keeps running and has its results shown.
     */
    class GetAppsThread extends Thread {
        Context context;
        /**
         * Claimed as the thread object is created, before start, so a later refresh always gets a
         * higher id than this scan.
         */
        int id = ++scanId;

        GetAppsThread(Context context) {
            this.context = context;
        }


        @Override
        public void run() {
            PackageManager pm = context.getPackageManager();
            // Flags 0 return the basic package data; applicationInfo and firstInstallTime are read
            // below.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                // Ends when the screen is destroyed or a refresh has started a newer scan.
                if (stop || id != scanId) return;
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo.sourceDir == null) continue;
                if (appInfo.packageName.equals(getPackageName())) continue;
                // Keeps apps the user installed plus system apps that received an update: a
                // preinstalled browser with an update has both flags and is kept, while one never
                // updated has only FLAG_SYSTEM and is skipped.
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    AppInfo appItem = new AppInfo();
                    appItem.packageName = appInfo.packageName;
                    appItem.appName = appInfo.loadLabel(pm).toString();
                    appItem.codePath = appInfo.sourceDir;
                    appItem.versionName = packageInfo.versionName;
                    appItem.installTimeLong = packageInfo.firstInstallTime;

                    try {
                        appItem.icon = pm.getApplicationIcon(appInfo.packageName);
                        // From Android 8.0 the size comes from StorageStatsManager; older versions
                        // use the PackageManager call reached by reflection below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // 获取用户信息
                            // Android 8.0 及以上通过 StorageStatsManager 查询应用大小
                            UserHandle user = UserHandle.getUserHandleForUid(-2);
                            StorageStatsManager storageStatsManager = (StorageStatsManager)
                                    mContext.getSystemService(STORAGE_STATS_SERVICE);
                            // Can throw NameNotFoundException, IOException or SecurityException;
                            // each is caught below, and the item is still posted with whatever
                            // sizes it held before.
                            StorageStats storageStats = storageStatsManager.queryStatsForPackage(
                                    StorageManager.UUID_DEFAULT,
                                    appItem.packageName,
                                    user);

                            if (storageStats != null) {

                                appItem.cacheSize = storageStats.getCacheBytes();
                                appItem.dataSize = storageStats.getDataBytes();
                                appItem.codeSize = storageStats.getAppBytes();
                                // The total sums the three parts, e.g. 2 MB cache + 5 MB data + 30
                                // MB code = 37 MB.
                                appItem.totalSize = appItem.cacheSize + appItem.dataSize + appItem.codeSize;
                            }

                        } else {
                            // The stats arrive in a callback on another thread, so the latch holds
                            // this scan thread until the callback has filled the sizes; otherwise
                            // the item could be posted with them still unset.
                            CountDownLatch countDownLatch = new CountDownLatch(1);

                            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            method.invoke(pm, appItem.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats,
                                                                boolean succeeded) throws RemoteException {
                                    if (pStats != null) {
                                        // Internal and external storage are added together, e.g. 1
                                        // MB internal cache + 3 MB external cache gives a
                                        // cacheSize of 4 MB.
                                        appItem.cacheSize = pStats.cacheSize + pStats.externalCacheSize;
                                        appItem.dataSize = pStats.dataSize + pStats.externalDataSize;
                                        appItem.codeSize = pStats.codeSize + pStats.externalCodeSize;
                                        appItem.totalSize = appItem.cacheSize + appItem.dataSize + appItem.codeSize;
                                    }
                                    countDownLatch.countDown();
                                }
                            });
                            try {
                                // If interrupted, the wait is abandoned and the item goes out with
                                // whatever sizes the callback had set.
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }


                    // Runs after every size path, including a failed one, so each kept app is
                    // posted once with a formatted size.
                    appItem.size = FormatUtils.formatBytesInByte(appItem.totalSize);
                    Message msg = new Message();
                    msg.what = 1;
                    // Tags the item with this scan's id so the handler can drop it if a newer scan
                    // has started.
                    msg.arg1 = id;
                    msg.obj = appItem;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
