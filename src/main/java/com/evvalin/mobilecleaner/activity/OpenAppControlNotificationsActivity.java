package com.evvalin.mobilecleaner.activity;

import android.os.Bundle;

import com.evvalin.mobilecleaner.base.BaseActivity;

/**
 * The step after quiet mode is switched on in the notification cleaner: opens the cleaner again,
 * which now lists the collected notifications.
 */
public class OpenAppControlNotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout of its own, so initView is run here rather than by setContentView.
        initView();
    }

    @Override
    public void initView() {
        startActivity(NotificationCleanActivity.class);
        finish();
    }
}
