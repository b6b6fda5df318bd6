package com.evvalin.mobilecleaner.activity;

import android.os.Bundle;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.widget.MToast;

/**
 * The step after quiet mode is switched on in the notification cleaner: confirms it with a short
 * toast and opens the cleaner again, which now lists the collected notifications.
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
        MToast.show(mContext, R.string.quiet_notification_on_tips);
        startActivity(NotificationCleanActivity.class);
        finish();
    }
}
