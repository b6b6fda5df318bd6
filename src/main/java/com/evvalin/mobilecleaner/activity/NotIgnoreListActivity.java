/*
 * Lists installed apps that are not on the ignore list and lets the user filter them by name.
 * initView looks up the views and starts WhiteListThread. That thread scans installed packages off
 * the main thread, drops every package returned by IgnoreListUtils, and posts the rest to
 * mHandler. mHandler appends them to notIgnoreApps, the one full list that the search, clear and
 * display code all read. Each change in the search box travels through myHandler to
 * refreshListView, which builds a fresh NotIgnoreAdapter over either the full list or a filtered
 * copy.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.NotIgnoreAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;

import java.util.ArrayList;
import java.util.List;

public class NotIgnoreListActivity extends BaseActivity implements View.OnClickListener {
    TextView add_Ignore_app;
    ImageView search_content_delete;
    ListView not_Ignore_Appslist;
    EditText searchText;
    /**
     * Replaced by a new instance on every search and on every clear, so it wraps whichever list
     * the ListView currently shows.
     */
    NotIgnoreAdapter notIgnoreAdapter;
    /**
     * This handler is created with the activity on the main thread, so its messages run there.
     * What 0 arrives once the background scan is done, carrying its list, which is added to
     * notIgnoreApps here on the main thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    notIgnoreApps.addAll((ArrayList<IgnoreInfo>) msg.obj);
                    // The first result creates the adapter and attaches it to the list view. If an
                    // adapter already exists, it is only told that the data changed.
                    if (notIgnoreAdapter == null) {
                        notIgnoreAdapter = new NotIgnoreAdapter(NotIgnoreListActivity.this, notIgnoreApps);
                        not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
                    } else {
                        notIgnoreAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Receives the search text that the TextWatcher in onCreate posts under what 1 and key
     * "searchtext". Filtering from a message means it runs after the text-change callback has
     * returned.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    String searchtext = data.getString("searchtext");
                    refreshListView(searchtext);
            }
        }
    };

    /**
     * Rebuilds the list for a query. A null, empty or all-space query restores the full
     * notIgnoreApps and hides the clear icon. Otherwise it keeps every app whose lowercased
     * appName contains the lowercased query. For example, "Ma" becomes "ma" and matches both
     * "Maps" and "Gmail". The query itself is not trimmed, so " ma" only matches names that
     * contain the leading space.
     */
    private void refreshListView(String searchtext) {
        if ((searchtext == null) || (searchtext.trim().length() == 0)) {
            notIgnoreAdapter = new NotIgnoreAdapter(NotIgnoreListActivity.this, notIgnoreApps);
            not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
            search_content_delete.setVisibility(View.GONE);
        } else {
            ArrayList<IgnoreInfo> filteredApps = new ArrayList<>();

            for (int i = 0; i < notIgnoreApps.size(); i++) {
                if (notIgnoreApps.get(i).appName.toLowerCase().contains(searchtext.toLowerCase())) {
                    filteredApps.add(notIgnoreApps.get(i));
                }
            }
            // The filtered list is a new list, so notIgnoreApps keeps every app for the next
            // query.
            notIgnoreAdapter = new NotIgnoreAdapter(this, filteredApps);
            not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
        }
    }

    @Override
    public void initView() {
        add_Ignore_app = (TextView) findViewById(R.id.ic_notification_setting);
        add_Ignore_app.setVisibility(View.GONE);
        not_Ignore_Appslist = (ListView) findViewById(R.id.not_ignore_apps);
        searchText = (EditText) findViewById(R.id.et_search);

        search_content_delete = (ImageView) findViewById(R.id.search_content_delete);
        search_content_delete.setOnClickListener(this);
        // The scan's result reaches the views only through mHandler, so the views must be looked
        // up before the thread starts.
        new WhiteListThread().start();
    }

    /**
     * The full scan result. It is filled only by mHandler on the main thread and is read by
     * search, by clear and by the adapters.
     */
    ArrayList<IgnoreInfo> notIgnoreApps = new ArrayList<>();
    public void onClick(View view) {
        switch (view.getId()) {
            // Clearing shows the full list first. Emptying the text then fires onTextChanged,
            // which posts an empty query, and refreshListView rebuilds the full-list adapter once
            // more and hides the icon.
            case R.id.search_content_delete:
                notIgnoreAdapter = new NotIgnoreAdapter(this, notIgnoreApps);
                not_Ignore_Appslist.setAdapter(notIgnoreAdapter);
                search_content_delete.setVisibility(View.GONE);
                searchText.setText("");
                searchText.setHint("Search apps");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_ignore_list);
        BannerUtils.setIgnoreListTitle(mActivity, R.string.activity_not_ignore_list);

        searchText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown on any change; refreshListView hides it again when the
                // text is empty or only spaces.
                search_content_delete.setVisibility(View.VISIBLE);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("searchtext", s.toString());
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    class WhiteListThread extends Thread {

        @Override
        public void run() {
            super.run();
            PackageManager packageManager = mContext.getPackageManager();
            List<PackageInfo> installedPackages = packageManager
                    .getInstalledPackages(0);
            ArrayList<IgnoreInfo> ignoreApps = IgnoreListUtils.getInstance().getIgnoreList(mContext);

            // Package names taken from the ignore list; any installed package matching one of them
            // is skipped below.
            ArrayList<String> excludepackagename = new ArrayList<>();
            for (IgnoreInfo ignoreApp : ignoreApps) {
                excludepackagename.add(ignoreApp.packageName);
            }

            if (installedPackages != null) {
                ArrayList<IgnoreInfo> found = new ArrayList<>();
                for (PackageInfo info : installedPackages) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    if (appInfo == null) {
                        continue;
                    }

                    // This app's own package is never listed.
                    if (appInfo.packageName
                            .equals(mContext.getPackageName())) {
                        continue;
                    }

                    if (appInfo.sourceDir == null) {
                        continue;
                    }
                    // Drops preinstalled system apps unless they have been updated. An app with
                    // FLAG_SYSTEM alone is dropped. One with both FLAG_SYSTEM and
                    // FLAG_UPDATED_SYSTEM_APP is kept, and so is any app without FLAG_SYSTEM.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        continue;
                    }

                    if (excludepackagename.contains(appInfo.packageName)) {
                        continue;
                    }

                    IgnoreInfo entry = new IgnoreInfo();
                    // Label and icon are loaded here on the worker thread, so the main thread only
                    // receives finished entries.
                    entry.appName = appInfo.loadLabel(packageManager).toString();
                    entry.packageName = appInfo.packageName;
                    entry.icon = appInfo.loadIcon(packageManager);

                    found.add(entry);
                }
                // Sent only when the package list is non-null. Otherwise nothing is posted, and
                // the list view never gets an adapter from the scan.
                Message appListMsg = new Message();
                appListMsg.what = 0;
                appListMsg.obj = found;
                mHandler.sendMessage(appListMsg);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the closing slide animation; onKeyDown sets the same pair after calling finish for
        // the back key.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
