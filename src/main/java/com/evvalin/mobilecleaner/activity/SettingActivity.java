/*
 * Settings screen that ties reminder checkboxes to stored preferences and opens dialogs or screens
 * from clickable rows. initView loads each preference from GlobleUtils into its CheckBox, and
 * onCheckedChanged writes each change back. A change to the notification or charge-screen switch
 * also starts ResidentNotifyService or ScreenLockService. The large-file size label comes from the
 * "largesize" setting, with a "10M" default. It is kept current by a receiver for
 * "com.change.filesize" that is registered in onCreate and removed in onDestroy.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.dialog.LargeFilesDialog;
import com.evvalin.mobilecleaner.dialog.TemperatureDialog;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.service.ScreenLockService;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.GlobleUtils;

/**
 * 设置界面Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Row views; the ones given this Activity as click listener in initView are matched by id in
     * onClick.
     */
    RelativeLayout rl_ignore_list,// 忽略列表
            rl_open_screen, // 锁屏相关
            rl_tap_boost,
            choose_large_files_size,// 点击大文件处理
            rl_temperature_list; // 温度设置
    /**
     * One CheckBox per stored toggle; each id is matched to a GlobleUtils setter in
     * onCheckedChanged.
     */
    CheckBox cb_boost_reminder, cb_junk_reminder, cb_notification_toggle, cb_open_chargescreen, cb_temp_reminder, cb_call_reminder, cb_install_reminder;
    TextView about, choose_file_size;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        BannerUtils.setTitle(this, R.string.menu_setting);
        try {
            // If registration fails it is only printed, and the label then changes only when
            // initView runs again.
            IntentFilter mFilter = new IntentFilter("com.change.filesize");
            registerReceiver(broadcastReceiver, mFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the "filesize" string as given after the files_size_show label and saves it under
     * "largesize". initView reads the same key, so the choice is shown again the next time the
     * screen opens.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String fileSize = intent.getStringExtra("filesize");
            String sizeLabel = getResources().getString(
                    R.string.files_size_show);
            choose_file_size.setText(sizeLabel + " " + fileSize);
            // 存储到本地文件中
            ConfigUtils.setString(SettingActivity.this, "largesize", fileSize);

        }
    };

    @Override
    public void initView() {
        rl_tap_boost = findViewById(R.id.rl_tap_boost);
        rl_tap_boost.setOnClickListener(this);
        rl_ignore_list = findViewById(R.id.rl_ignore_list);
        rl_ignore_list.setOnClickListener(this);

        rl_open_screen = findViewById(R.id.rl_open_screen);

        about = findViewById(R.id.about);
        about.setOnClickListener(this);

        choose_large_files_size = findViewById(R.id.choose_large_files_size);
        choose_large_files_size.setOnClickListener(this);

        choose_file_size = findViewById(R.id.choose_file_size);

        // "10M" is shown when no size has been stored yet.
        String fileSizeStr = ConfigUtils.getString(this, "largesize", "10M");
        String sizeLabel = getResources().getString(
                R.string.files_size_show);
        choose_file_size.setText(sizeLabel + " " + fileSizeStr);

        cb_boost_reminder = findViewById(R.id.cb_boost_reminder);
        cb_junk_reminder = findViewById(R.id.cb_junk_reminder);
        cb_notification_toggle = findViewById(R.id.cb_notification_toggle);
        cb_open_chargescreen = findViewById(R.id.cb_open_chargescreen);
        cb_temp_reminder = findViewById(R.id.cb_temp_reminder);
        cb_call_reminder = findViewById(R.id.cb_call_reminder);
        cb_install_reminder = findViewById(R.id.cb_install_reminder);

        // Listeners are attached before the stored states below are applied. So any setChecked
        // that changes a box's current state calls onCheckedChanged, which writes the value just
        // read straight back. For the notification and charge-screen boxes this also starts the
        // matching service.
        cb_boost_reminder.setOnCheckedChangeListener(this);
        cb_junk_reminder.setOnCheckedChangeListener(this);
        cb_notification_toggle.setOnCheckedChangeListener(this);
        cb_temp_reminder.setOnCheckedChangeListener(this);
        cb_call_reminder.setOnCheckedChangeListener(this);
        cb_install_reminder.setOnCheckedChangeListener(this);
        cb_open_chargescreen.setOnCheckedChangeListener(this);

        cb_boost_reminder.setChecked(GlobleUtils.isBoostRemind(this));
        cb_junk_reminder.setChecked(GlobleUtils.isJunkFileRemind(this));
        cb_notification_toggle.setChecked(GlobleUtils.isNotificationDisplay(this));
        cb_open_chargescreen.setChecked(GlobleUtils.isChargeScreenDisplay(this));
        cb_temp_reminder.setChecked(GlobleUtils.isCpuTempNtfDisplay(this));
        cb_call_reminder.setChecked(GlobleUtils.isRecentCallEnable(this));
        cb_install_reminder.setChecked(GlobleUtils.isInstallRemind(this));

        rl_temperature_list = (RelativeLayout) findViewById(R.id.rl_temperature_list);
        rl_temperature_list.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
        // The default branch is written first, but Java still checks every case label and runs
        // default only for an id matching none of them; here that is cb_boost_reminder.
        switch (buttonView.getId()) {
            default:
                // 其余情况（即加速提醒开关）
                GlobleUtils.setBoostRemind(mContext, isCheck);
                break;
            case R.id.cb_junk_reminder:
                GlobleUtils.setJunkFileRemind(mContext, isCheck);
                break;
            case R.id.cb_notification_toggle:
                GlobleUtils.setNotificationDisplay(mContext, isCheck);
                // The setting is saved before the service is started, so the new value is already
                // stored when the service starts.
                startService(new Intent(mContext, ResidentNotifyService.class));
                break;
            case R.id.cb_open_chargescreen:
                GlobleUtils.setChargeScreenDisplay(mContext, isCheck);
                // Same order as above: the charge-screen choice is stored first, then
                // ScreenLockService is started.
                startService(new Intent(mContext, ScreenLockService.class));
                break;
            case R.id.cb_temp_reminder:
                GlobleUtils.setCpuTempNtfDisplay(mContext, isCheck);
                break;
            case R.id.cb_call_reminder:
                GlobleUtils.setRecentCallEnable(mContext, isCheck);
                break;
            case R.id.cb_install_reminder:
                GlobleUtils.setInstallRemind(mContext, isCheck);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate; if that registration failed, the exception
            // thrown here is caught and printed.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_temperature_list:
                // Both dialogs are built with the MyDialog style and shown from this Activity's
                // context.
                TemperatureDialog dialog = new TemperatureDialog(this, R.style.MyDialog);
                dialog.show();
                break;
            case R.id.rl_tap_boost:
                break;
            case R.id.rl_ignore_list:
                startActivity(new Intent(this, IgnoreListActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.choose_large_files_size:
                LargeFilesDialog largeFilesDialog = new LargeFilesDialog(SettingActivity.this, R.style.MyDialog);
                largeFilesDialog.show();
                break;
            default:
                break;
        }

    }

}
