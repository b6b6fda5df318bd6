/*
 * Lists the installed apps whose package names appear in the ignore list from IgnoreListUtils,
 * with a search box that filters them by app name. A WhiteListThread builds the list in the
 * background, at start and again on each "com.refresh.ignorelist" broadcast, and posts it through
 * mHandler, which refills ignoreInfos on the main thread. Each text change goes through myHandler
 * to refreshListView. That method installs a new adapter over either the full list or a filtered
 * copy. Both add controls open NotIgnoreListActivity. onCreate's watcher needs searchText, so
 * initView must already have run when it is attached.
 */
package com.evvalin.mobilecleaner.activity;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.IgnoreAppsAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends BaseActivity implements View.OnClickListener {
    TextView add_Ignore_app;
    ListView ignore_Appslist;
    IgnoreAppsAdapter appsAdapter;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new loader thread. Each thread fills a list of its own, and
            // only the main thread writes ignoreInfos.
            new WhiteListThread().start();
        }
    };
    /**
     * Refilled on the main thread from a loader thread's list. Read by the adapter and by the
     * search filter.
     */
    ArrayList<IgnoreInfo> ignoreInfos = new ArrayList<>();
    /**
     * The Handler is created with the activity, so its messages are handled on the main thread,
     * where every write to ignoreInfos happens.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0 means loading has finished. The loaded list is copied into the shared list,
                // and the adapter is given the shared list itself, not a copy. With search text
                // in the field, the filter runs again over the new list.
                case 0:
                    ignoreInfos.clear();
                    ignoreInfos.addAll((ArrayList<IgnoreInfo>) msg.obj);
                    if (searchText.getText().toString().trim().length() > 0) {
                        refreshListView(searchText.getText().toString());
                        break;
                    }
                    // The adapter may be one that a search created. It is pointed back at the full
                    // list here.
                    appsAdapter.setIgnoreInfos(ignoreInfos);
                    appsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    EditText searchText;
    ImageView search_content_delete;
    TextView add_ignore_apps_btn;

    @Override
    public void initView() {

        // The title bar's notification-setting view is reused as an add button. setBounds is
        // needed because setCompoundDrawables draws the drawable at its own bounds.
        add_Ignore_app = (TextView) findViewById(R.id.ic_notification_setting);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add_white);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        add_Ignore_app.setCompoundDrawables(drawable, null, null, null);
        add_Ignore_app.setVisibility(View.VISIBLE);
        add_Ignore_app.setOnClickListener(this);
        ignore_Appslist = (ListView) findViewById(R.id.ignore_apps);
        searchText = (EditText) findViewById(R.id.et_search);
        search_content_delete = (ImageView) findViewById(R.id.search_content_delete);
        search_content_delete.setOnClickListener(this);
        add_ignore_apps_btn=(TextView) findViewById(R.id.add_ignore_apps);
        add_ignore_apps_btn.setOnClickListener(this);
        IntentFilter filter1 = new IntentFilter("com.refresh.ignorelist");
        registerReceiver(broadcastReceiver, filter1);
        // The list starts empty and is filled when the first load posts its result.
        appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this, new ArrayList<IgnoreInfo>());
        ignore_Appslist.setAdapter(appsAdapter);
        new WhiteListThread().start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ic_notification_setting:
                startActivity(new Intent(IgnoreListActivity.this, NotIgnoreListActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.search_content_delete:
                // setText("") fires onTextChanged, which shows the delete icon again and queues a
                // search for "". refreshListView then treats that as empty, rebuilds the full list
                // and hides the icon.
                appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this, ignoreInfos);
                ignore_Appslist.setAdapter(appsAdapter);
                search_content_delete.setVisibility(View.GONE);
                searchText.setText("");
                searchText.setHint("Search apps");
                break;
            case R.id.add_ignore_apps:
                startActivity(new Intent(IgnoreListActivity.this, NotIgnoreListActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);

        BannerUtils.setTitle(mActivity,R.string.activity_ignore_list);
        // searchText must already have been found by initView, or this call fails on a null field.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is shown on every change. An empty search hides it again once
                // refreshListView runs.
                search_content_delete.setVisibility(View.VISIBLE);
                // Filtering is queued as what 1 with the text under "searchtext", so it runs on
                // myHandler after this callback returns.
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("searchtext", s.toString());
                message.setData(bundle);
                myHandler.sendMessage(message);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    class WhiteListThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The list is built here and handed to the main thread, which refills ignoreInfos in
            // place, so any adapter holding it sees the rebuild.
            ArrayList<IgnoreInfo> loaded = new ArrayList<>();
            // This thread queries the package manager, reads the ignore list, and loads labels and
            // icons, all away from the main thread.
            PackageManager packageManager = mContext.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            ArrayList<IgnoreInfo> whiteLists = IgnoreListUtils.getInstance().getIgnoreList(mContext);
            // Only package names are compared, so an ignore-list entry shows up only if that
            // package is installed and passes the filters below.
            ArrayList<String> packages = new ArrayList<>();
            for (IgnoreInfo info : whiteLists) {
                packages.add(info.packageName);
            }
            if (packageInfos != null) {
                for (PackageInfo packageInfo : packageInfos) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    if (applicationInfo != null) {
                        // This app itself is skipped, as is any package without a source
                        // directory.
                        if (!applicationInfo.packageName.equals(mContext.getPackageName()) && applicationInfo.sourceDir != null) {
                            // User apps and updated system apps are kept. A preinstalled system
                            // app that was never updated has FLAG_SYSTEM set and
                            // FLAG_UPDATED_SYSTEM_APP clear, so it is skipped.
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                if (packages.contains(applicationInfo.packageName)) {
                                    IgnoreInfo info = new IgnoreInfo();
                                    info.appName = applicationInfo.loadLabel(packageManager).toString();
                                    info.packageName = applicationInfo.packageName;
                                    info.icon = applicationInfo.loadIcon(packageManager);
                                    // The result follows the package manager's order, not the
                                    // ignore list's order.
                                    loaded.add(info);
                                }
                            }
                        }
                    }
                }
                // Sent only when the package query returns a list. Otherwise the list and the
                // view stay as they were.
                Message message = new Message();
                message.what = 0;
                message.obj = loaded;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Also bound to the main thread. It handles only the search messages, and any other what is
     * ignored.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String keyString = msg.getData().getString("searchtext");
                    refreshListView(keyString);
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshListView(String key) {
        // A null or all-blank key restores the full list and hides the delete icon.
        if (key == null || key.trim().length() == 0) {
            appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this, ignoreInfos);
            ignore_Appslist.setAdapter(appsAdapter);
            search_content_delete.setVisibility(View.GONE);
        } else {
            // The match is a case-insensitive substring test on appName. For example, the key
            // "cAm" matches "Camera". The copy holds the same IgnoreInfo objects, and it stays
            // fixed until the next search or load.
            ArrayList<IgnoreInfo> recordInfos = new ArrayList<>();
            for (int i = 0; i < ignoreInfos.size(); i++) {
                if (ignoreInfos.get(i).appName.toLowerCase().contains(key.toLowerCase())) {
                    recordInfos.add(ignoreInfos.get(i));
                }
            }
            appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this, recordInfos);
            ignore_Appslist.setAdapter(appsAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in initView is unregistered here.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

    }
}
