/*
 * Displays the about screen. onCreate sets the layout and the banner title, and initView fills the
 * version line from the package manager's record of this app.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.utils.BannerUtils;

/**
 * Shows the app name and the installed version, opened from Settings.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        BannerUtils.setTitle(this, R.string.about_title);
    }

    @Override
    public void initView() {
        TextView tv_about_version = findViewById(R.id.tv_about_version);
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_about_version.setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version text keeps whatever the layout gave it.
            e.printStackTrace();
        }
    }
}
