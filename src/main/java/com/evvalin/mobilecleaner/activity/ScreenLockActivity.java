/*
 * Full-screen lock page built on a two-page ViewPager: a blank page at index 0 and
 * ScreenLockFragment at index 1, where it opens. Swiping to the blank page, pressing Home or
 * Recents, or receiving "ACTION_HIDE_BATTERY_VIEW" all lead to finishActivity.
 * "ACTION_UPDATE_BATTERY_LEVEL" broadcasts push new levels into the fragment. The CleanApplication
 * battery-protector flag is set true in initView and cleared in finishActivity and onDestroy. Both
 * receivers are unregistered in onDestroy.
 */
package com.evvalin.mobilecleaner.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseFragmentActivity;
import com.evvalin.mobilecleaner.fragment.ScreenLockFragment;
import com.evvalin.mobilecleaner.fragment.ScreenNoneFragment;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DLog;

import java.util.ArrayList;

/**
 * 锁屏界面
 */
public class ScreenLockActivity extends BaseFragmentActivity {

    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments;
    private ScreenLockFragment screenLockFragment;
    /**
     * Level from the launching Intent's "level" extra, 0 when absent; used only to seed the
     * fragment in initView.
     */
    private int batteryLevel;

    /**
     * Registered in initView for two app-defined actions. For a level update, -1 is the
     * getIntExtra default, so an Intent without "level" is ignored instead of setting the level to
     * -1.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.d(TAG, action);
            if ("ACTION_HIDE_BATTERY_VIEW".equals(action)) {
                finishActivity();
            } else if ("ACTION_UPDATE_BATTERY_LEVEL".equals(action)) {
                int level = intent.getIntExtra("level", -1);
                if (level != -1)
                    setBattery(level);
            }
        }
    };

    /**
     * Handles ACTION_CLOSE_SYSTEM_DIALOGS by its "reason" extra. "homekey" and "recentapps" both
     * close the screen; any other reason, or a null one, is ignored, since TextUtils.equals
     * accepts nulls.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {

                    finishActivity();

                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

                    finishActivity();
                }
            }
        }
    };

    /**
     * Shared exit path. It clears the battery-protector flag and adds one to "USER_PRESENT_COUNT"
     * only while the keyguard is not restricting input. For example, a stored 3 becomes 4 on an
     * unlocked phone but stays 3 while still locked.
     */
    public void finishActivity() {
        CleanApplication.getInstance().setBatteryProtectorShow(false);
        if (!isKeyguardRestricted()) {
            ConfigUtils.setInt(mContext, "USER_PRESENT_COUNT",
                    ConfigUtils.getInt(mContext, "USER_PRESENT_COUNT") + 1);
        }
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void initView() {
        batteryLevel = getIntent().getIntExtra("level", 0);
        fragments = new ArrayList<>();
        screenLockFragment = new ScreenLockFragment();
        screenLockFragment.setBatteryLevel(batteryLevel);
        fragments.add(new ScreenNoneFragment());

        fragments.add(screenLockFragment);
        mViewPager = findViewById(R.id.viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ScreenLockChangeListener());
        // Opening on index 1 puts the blank page to the left, so the user dismisses the screen by
        // swiping back to it.
        mViewPager.setCurrentItem(1);

        CleanApplication.getInstance().setBatteryProtectorShow(true);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_HIDE_BATTERY_VIEW");
        intentFilter.addAction("ACTION_UPDATE_BATTERY_LEVEL");
        try {
            // Registered through mContext inside a try block; onDestroy unregisters through the
            // same mContext and also catches failure, so a failed registration here does not break
            // teardown.
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //锁屏状态
    public boolean isKeyguardRestricted() {

        // A null KeyguardManager counts as not restricted, so finishActivity then increments the
        // dismissal count.
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            return mKeyguardManager.inKeyguardRestrictedInputMode();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_screenlock);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Registered in onCreate, apart from the receiver registered in initView; onDestroy
            // removes both.
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mContext.unregisterReceiver(mHomeKeyEventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CleanApplication.getInstance().setBatteryProtectorShow(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the Back key never closes this screen.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Serves the list it was given, by index, so list order is page order; index 0 must stay the
     * blank page that onPageSelected treats as dismissal.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public class ScreenLockChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 is the blank page, so reaching it ends the lock screen; finishActivity
            // counts the dismissal.
            if (position == 0) {
                finishActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenLockFragment != null) {
            // Runs on every resume, not only the first, so the fragment's showView is called each
            // time the screen returns.
            screenLockFragment.showView();
        }
    }

    /**
     * The null check covers calls that arrive before initView has created the fragment.
     */
    public void setBattery(int level) {
        if (screenLockFragment != null) {
            screenLockFragment.setBatteryLevel(level);
        }
    }
}
