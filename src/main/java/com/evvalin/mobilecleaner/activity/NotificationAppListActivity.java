/*
 * Shows the user-installed apps, each with a checkbox for quiet mode, together with a master
 * switch and a name search. onCreate calls initView, starts GetAppListThread and attaches a
 * TextWatcher to the search box. The thread reads the white list from DBNotificationUtils, marks
 * each app that is not on it as quiet, sorts the apps and posts them to mHandler, which fills
 * quietAppInfos and shows them through AppsAdapter. Toggling a row writes the white list at once.
 * Searches go through myHandler to refreshListView, which rebuilds the adapter over the full or
 * the filtered list.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.QuietAppInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DBNotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Quiet mode, set the need to reject the prompt of the application
 */
public class NotificationAppListActivity extends BaseActivity implements View.OnClickListener {


    private ListView lv_apps;
    private View ll_progress;
    /**
     * Set in onDestroy and polled once per package by GetAppListThread, so the scan can end early.
     */
    private boolean stop;
    /**
     * The full scan result, filled on the UI thread by mHandler. The filtered lists hold the same
     * QuietAppInfo objects, so isQuietApp changes made during a search remain after the search is
     * cleared.
     */
    private ArrayList<QuietAppInfo> quietAppInfos = new ArrayList<QuietAppInfo>();
    private CheckBox cb_swich;

    private AppsAdapter appsAdapter;
    EditText et_search;
    ImageView search_Delete;
    LinearLayout rl_Search;

    /**
     * What 1 comes from GetAppListThread with the sorted app list, which is added to quietAppInfos
     * here on the UI thread, so a search never reads the list while the scan fills it. It hides
     * the progress view and shows the full list.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_progress.setVisibility(View.GONE);
                    quietAppInfos.addAll((ArrayList<QuietAppInfo>) msg.obj);
                    appsAdapter = new AppsAdapter(NotificationAppListActivity.this,
                            quietAppInfos);
                    lv_apps.setAdapter(appsAdapter);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Receives the search text that the TextWatcher posts under what 1 and key "searchtext", and
     * runs the filter after the text-change callback has returned.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    String searchText = data.getString("searchtext");
                    refreshListView(searchText);
            }
        }
    };

    /**
     * A null, empty or all-space query shows the full list and hides the clear icon. Otherwise it
     * keeps apps whose lowercased title contains the lowercased, untrimmed query. For example,
     * "Ca" becomes "ca" and matches both "Camera" and "Calculator".
     */
    private void refreshListView(String searchtext) {
        if ((searchtext == null) || (searchtext.trim().length() == 0)) {
            appsAdapter = new AppsAdapter(NotificationAppListActivity.this, quietAppInfos);
            lv_apps.setAdapter(appsAdapter);
            search_Delete.setVisibility(View.GONE);
        } else {
            ArrayList<QuietAppInfo> searchResults = new ArrayList<>();

            for (int i = 0; i < quietAppInfos.size(); i++) {
                if (quietAppInfos.get(i).title.toLowerCase().contains(searchtext.toLowerCase())) {
                    searchResults.add(quietAppInfos.get(i));
                }
            }

            // This adapter's positions index searchResults, so its isSelected map is keyed by
            // positions in the filtered list rather than in quietAppInfos.
            appsAdapter = new AppsAdapter(NotificationAppListActivity.this, searchResults);
            lv_apps.setAdapter(appsAdapter);
        }

    }

    public void initView() {
        ll_progress = findViewById(R.id.ll_progress);
        lv_apps = (ListView) findViewById(R.id.lv_apps);

        cb_swich = (CheckBox) findViewById(R.id.cb_swich);
        et_search = (EditText) findViewById(R.id.et_search);

        search_Delete = (ImageView) findViewById(R.id.search_content_delete);
        search_Delete.setOnClickListener(this);

        rl_Search = (LinearLayout) findViewById(R.id.rl_search);

        // When the flag has never been stored it defaults to true, so the list and the search bar
        // start out visible.
        if (ConfigUtils.getBoolean(this, "quiet_notification_on", true)) {
            cb_swich.setChecked(true);
            lv_apps.setVisibility(View.VISIBLE);
            rl_Search.setVisibility(View.VISIBLE);
        } else {
            cb_swich.setChecked(false);
            lv_apps.setVisibility(View.GONE);
            rl_Search.setVisibility(View.GONE);
        }

        // The switch only changes the visibility of the list and the search bar and stores the
        // flag. It leaves the white list and the per-app states unchanged.
        cb_swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lv_apps.setVisibility(View.VISIBLE);
                    rl_Search.setVisibility(View.VISIBLE);
                    ConfigUtils.setBoolean(NotificationAppListActivity.this, "quiet_notification_on", true);
                } else {
                    lv_apps.setVisibility(View.GONE);
                    rl_Search.setVisibility(View.GONE);
                    ConfigUtils.setBoolean(NotificationAppListActivity.this, "quiet_notification_on", false);
                }

            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_content_delete:
                // Clearing shows the full list first. The setText call that follows fires
                // onTextChanged, which posts an empty query, and refreshListView rebuilds the full
                // list once more.
                appsAdapter = new AppsAdapter(this, quietAppInfos);
                lv_apps.setAdapter(appsAdapter);
                search_Delete.setVisibility(View.GONE);
                et_search.setText("");
                et_search.setHint("Search apps");
        }
    }

    /**
     * Wraps one list, either full or filtered. It also keeps a map from each position to its
     * checked state, seeded from isQuietApp when the adapter is built.
     */
    class AppsAdapter extends BaseAdapter {
        /**
         * The constructor puts an entry for every position from 0 to size-1, so the lookup in
         * getView finds an entry for each row shown.
         */
        private HashMap<Integer, Boolean> isSelected;
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {

        }

        ArrayList<QuietAppInfo> appInfos;

        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public AppsAdapter(Context context, ArrayList<QuietAppInfo> applicationInfos) {
            mContext = context;
            appInfos = applicationInfos;

            mLayoutInflater = LayoutInflater.from(mContext);

            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < applicationInfos.size(); i++) {
                isSelected.put(i, applicationInfos.get(i).isQuietApp);
            }
        }

        @Override
        public int getCount() {
            return appInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return appInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled. A view is inflated only when convertView is null, and its child
            // views are cached in a Holder stored as the view's tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_notification_quiet_app, null);

                holder = new Holder();
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                holder.iv_checked = (CheckBox) convertView
                        .findViewById(R.id.iv_checked);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final QuietAppInfo quietAppInfo = appInfos.get(position);
            holder.iv_icon.setImageDrawable(quietAppInfo.icon);
            holder.tv_title.setText(quietAppInfo.title);

            // The listener is replaced on every bind, so a recycled checkbox acts on the row now
            // shown. It is attached before setChecked, so when the recycled checkbox's state
            // differs, this listener fires. It then writes this row's stored state back to the
            // database and the map.
            holder.iv_checked
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Checked means quiet, so the app is removed from the white list.
                            // Unchecking adds it to the white list, which exempts it from quiet
                            // mode. isQuietApp keeps the state for adapters rebuilt by search.
                            quietAppInfo.isQuietApp = isChecked;
                            if (isChecked) {
                                DBNotificationUtils.getInstance().deleteQuietWhiteApp(mContext,
                                        quietAppInfo.packageName);
                                isSelected.put(position, true);
                                setIsSelected(isSelected);
                            } else {
                                DBNotificationUtils.getInstance().addQuietWhiteApp(mContext,
                                        quietAppInfo.packageName);
                                isSelected.put(position, false);
                                setIsSelected(isSelected);
                            }
                            // Redraws the list so that the rows bind from the updated map.
                            notifyDataSetChanged();
                        }
                    });
            holder.iv_checked.setChecked(getIsSelected().get(position));
            return convertView;
        }

        private class Holder {

            private TextView tv_title;
            private CheckBox iv_checked;
            private ImageView iv_icon;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_app_list);
        BannerUtils.setTitle(this, R.string.menu_notification_clean);


        initView();

        // Started after initView, so the views that mHandler uses are already looked up when the
        // result arrives.
        new GetAppListThread().start();

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search_Delete.setVisibility(View.VISIBLE);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("searchtext", s.toString());
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends GetAppListThread's loop at its next check of the flag.
        stop = true;
    }

    // 获取当前手机已安装应用列表
    class GetAppListThread extends Thread {
        @Override
        public void run() {
            super.run();
            PackageManager pm = getPackageManager();
            // Flag 0 returns basic package data, which includes applicationInfo for the label,
            // icon and flags read below.
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            // The white-listed package names. The apps found are collected in userApps and handed
            // to the UI thread.
            ArrayList<String> whiteAppPackages = DBNotificationUtils.getInstance().getQuietWhiteAppInfos(NotificationAppListActivity.this);
            ArrayList<QuietAppInfo> userApps = new ArrayList<QuietAppInfo>();

            // When stop is set, the loop breaks early. The partial list gathered so far is still
            // sorted and posted after the break.
            for (int i = 0; i < packageInfoList.size(); i++) {
                if (stop) {
                    break;
                }
                ApplicationInfo appInfo = packageInfoList.get(i).applicationInfo;
                if (appInfo.sourceDir == null) {
                    continue;
                }

                if (appInfo.packageName
                        .equals(getPackageName())) {
                    continue;
                }

                // Only apps without FLAG_SYSTEM are offered, so system apps are left out even when
                // they have been updated.
                boolean userApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;

                if (userApp) {
                    QuietAppInfo quietAppInfo = new QuietAppInfo();
                    quietAppInfo.packageName = appInfo.packageName;
                    quietAppInfo.title = appInfo.loadLabel(pm).toString();
                    quietAppInfo.icon = appInfo.loadIcon(pm);

                    // An app on the white list starts unchecked; every other user app starts
                    // checked as quiet. For example, if the white list holds one package, every
                    // listed app except that one starts checked.
                    if (whiteAppPackages.contains(quietAppInfo.packageName)) {
                        quietAppInfo.isQuietApp = false;
                    } else {
                        quietAppInfo.isQuietApp = true;
                    }
                    userApps.add(quietAppInfo);
                }
            }
            // Uses QuietAppInfo's natural ordering. The list is sorted before it reaches the UI
            // thread, so adapter positions follow the order shown on screen.
            Collections.sort(userApps);
            // Posts the list as obj under what 1; mHandler adds it to quietAppInfos on the UI
            // thread.
            mHandler.obtainMessage(1, userApps).sendToTarget();
        }
    }
}
