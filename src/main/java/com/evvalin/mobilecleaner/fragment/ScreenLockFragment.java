/*
 * Runs the charging lock screen: clock and date, battery percent with a progress view, an estimate
 * of time to full, and which of three charge phases the level falls in. The first onCreateView
 * calls initView, which blurs the background, builds the "more" menu and registers one receiver
 * for power connected, screen off, time tick and battery changed broadcasts; onDestroy unregisters
 * it. Battery broadcasts drive the display. Meanwhile, setBatteryLevel measures how long two
 * percent take and stores the result in preferences under "firsttime", "percent" and "timeflag",
 * which the receiver reads back for the estimate.
 */
package com.evvalin.mobilecleaner.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.action.ActionItem;
import com.evvalin.mobilecleaner.action.QuickAction;
import com.evvalin.mobilecleaner.activity.ScreenLockActivity;
import com.evvalin.mobilecleaner.base.BaseFragment;
import com.evvalin.mobilecleaner.utils.BlurBitmapUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.GlobleUtils;
import com.evvalin.mobilecleaner.utils.ScreenLockUtils;
import com.evvalin.mobilecleaner.widget.ChargeProgressView;

import java.util.Calendar;

/**
 * 锁屏界面
 */
public class ScreenLockFragment extends BaseFragment implements View.OnClickListener {

    private View mView;

    /**
     * Last percent passed to setBatteryLevel, kept so showView can replay it.
     */
    private int batteryLevel;
    int[] numbers = {};
    private TextView tv_time;
    private TextView tv_date;
    private TextView tv_speed;
    private TextView tv_continuous;
    private TextView tv_trickle;
    private TextView tv_charge_left;
    private TextView tv_progress;
    private ImageView iv_more;
    private ImageView iv_charge_style;
    private ImageView iv_speed;
    private ImageView iv_continuous;
    private ImageView iv_trickle;
    private LinearLayout ll_style;
    private RelativeLayout rl_all;
    private LinearLayout ll_time;
    private QuickAction mQuickAction;
    /**
     * Set once initView starts. It stops a second initView when the view is recreated, and it
     * tells onDestroy that a receiver was registered.
     */
    private boolean init = false;
    private ChargeProgressView chargeProgressView;

    private void initAdView() {
        // Only looks up the ad views; nothing in this class fills them.
        rl_ad_view = mView.findViewById(R.id.rl_ad_view);
        ad_container = (ViewGroup) mView.findViewById(R.id.ad_container);
    }

    private void initQuickAction() {
        // The popup is anchored to iv_more, so this must run after initView has found that view.
        mQuickAction = new QuickAction(iv_more);
        ActionItem stopWatcher = new ActionItem();
        stopWatcher.setTitle(getString(R.string.close_charge_screen));
        stopWatcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuickAction.dismiss();
                // Turns the charge screen setting off before finishing; mActivity must be a
                // ScreenLockActivity or the cast throws ClassCastException.
                GlobleUtils.setChargeScreenDisplay(mContext, false);
                ((ScreenLockActivity) mActivity).finishActivity();
            }
        });
        mQuickAction.addActionItem(stopWatcher);
    }

    private void initView() {
        init = true;
        tv_time = (TextView) mView.findViewById(R.id.tv_time);
        tv_date = (TextView) mView.findViewById(R.id.tv_date);
        tv_speed = (TextView) mView.findViewById(R.id.tv_speed);
        tv_continuous = (TextView) mView.findViewById(R.id.tv_continuous);
        tv_trickle = (TextView) mView.findViewById(R.id.tv_trickle);
        tv_charge_left = (TextView) mView.findViewById(R.id.tv_charge_left);
        tv_progress = (TextView) mView.findViewById(R.id.tv_progress);
        iv_more = (ImageView) mView.findViewById(R.id.iv_more);
        iv_charge_style = (ImageView) mView.findViewById(R.id.iv_charge_style);
        iv_speed = (ImageView) mView.findViewById(R.id.iv_speed);
        iv_continuous = (ImageView) mView.findViewById(R.id.iv_continuous);
        iv_trickle = (ImageView) mView.findViewById(R.id.iv_trickle);
        ll_style = (LinearLayout) mView.findViewById(R.id.ll_style);
        rl_all = (RelativeLayout) mView.findViewById(R.id.rl_all);
        ll_time = (LinearLayout) mView.findViewById(R.id.ll_time);
        chargeProgressView = (ChargeProgressView) mView.findViewById(R.id.chargeProgressView);
        // The cast requires R.drawable.background to decode as a BitmapDrawable; its bitmap is
        // blurred with radius 15 before it becomes the background.
        Bitmap bg = ((BitmapDrawable) getResources().getDrawable(R.drawable.background)).getBitmap();
        Bitmap bitmap = BlurBitmapUtils.blurBitmap(bg, 15.0F, mContext);
        Drawable drawable = new BitmapDrawable(bitmap);
        rl_all.setBackground(drawable);
        initQuickAction();
        iv_more.setOnClickListener(this);
        // Filled in now because ACTION_TIME_TICK only arrives once a minute.
        updateTime(tv_time, tv_date);

        chargeProgressView.setVisibility(View.VISIBLE);
        ll_style.setVisibility(View.VISIBLE);
        ConfigUtils.setInt(mContext, "timeglag", 1);

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to
        // the receiver right away, which fills in the percent and the estimate.
        IntentFilter filter = new IntentFilter();
        //开始充电
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        //锁屏
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //时间变化
        filter.addAction(Intent.ACTION_TIME_TICK);
        //电量变化
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        try {
            mContext.registerReceiver(mBroadcastReceiver, filter);
        } catch (Exception e) {
            // A failed registration is only logged.
            e.printStackTrace();
        }
        initAdView();
    }

    /**
     * 将int转换成Week
     */
    private String intChangWeek(int day) {
        // Calendar.DAY_OF_WEEK值是1-7
        String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // Calendar.DAY_OF_WEEK 3, a Tuesday, gives index 2.
        String weekName = week[day - 1];
        return weekName;
    }

    /**
     * 点击的样式
     */
    private void styleClick(int chargeMode) {
        // Highlights one phase in green and shows its large icon: 0 is speed, 1 is continuous, and
        // any other value is trickle. The other two phases are drawn in white.
        if (chargeMode == 0) {
            iv_speed.setImageResource(R.mipmap.speed_checked);
            tv_speed.setTextColor(getResources().getColor(R.color.screen_green));
            iv_continuous.setImageResource(R.mipmap.continuous_white);
            tv_continuous.setTextColor(getResources().getColor(R.color.white));
            iv_trickle.setImageResource(R.mipmap.trickle_white);
            tv_trickle.setTextColor(getResources().getColor(R.color.white));
            iv_charge_style.setImageResource(R.mipmap.speed_big);
        } else if (chargeMode == 1) {
            iv_speed.setImageResource(R.mipmap.speed_white);
            tv_speed.setTextColor(getResources().getColor(R.color.white));
            iv_continuous.setImageResource(R.mipmap.continuous_checked);
            tv_continuous.setTextColor(getResources().getColor(R.color.screen_green));
            iv_trickle.setImageResource(R.mipmap.trickle_white);
            tv_trickle.setTextColor(getResources().getColor(R.color.white));
            iv_charge_style.setImageResource(R.mipmap.continuous_big);
        } else {
            iv_speed.setImageResource(R.mipmap.speed_white);
            tv_speed.setTextColor(getResources().getColor(R.color.white));
            iv_continuous.setImageResource(R.mipmap.continuous_white);
            tv_continuous.setTextColor(getResources().getColor(R.color.white));
            iv_trickle.setImageResource(R.mipmap.trickle_checked);
            tv_trickle.setTextColor(getResources().getColor(R.color.screen_green));
            iv_charge_style.setImageResource(R.mipmap.trickle_big);
        }
    }

    /**
     * 锁屏的时间
     */
    private void updateTime(TextView tv_time, TextView tv_date) {
        Calendar ca = Calendar.getInstance();  //年月日时分秒
        // Calendar.MONTH starts at 0, hence the +1.
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        int week = ca.get(Calendar.DAY_OF_WEEK);
        String for_week = intChangWeek(week);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        String minute = String.valueOf(ca.get(Calendar.MINUTE));
        // Minutes are padded to two digits, so 5 becomes "05", but hours are not, so nine past
        // five in the morning shows "5:09".
        if (minute.length() != 2) {
            minute = "0" + minute;
        }

        if (tv_date != null)
            tv_date.setText(String.valueOf(month) + "月" + String.valueOf(day) + "日 " + for_week);
        if (tv_time != null)
            tv_time.setText(String.valueOf(hour) + ":" + minute);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more: {
                mQuickAction.show();
            }
            break;
            default:
                break;
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.d(TAG, action);
            // Screen off only triggers the ScreenLockUtils check.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                ScreenLockUtils.isScreenLockEnable(context);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // -1 stands for a missing extra, which matches neither the charging status nor
                // USB.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // USB power counts as charging even when the status is not CHARGING; a local
                // batteryLevel is then set to 300 or 150 here, and the stored percent is kept.
                int batteryLevel;
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (plugged == BatteryManager.BATTERY_PLUGGED_USB);
                if (isCharging) {
                    batteryLevel = 300;
                } else {
                    batteryLevel = 150;
                }
                int rawlevel = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Scales the raw level to a percent with integer division; for example, level 45
                // of scale 200 gives 22.
                int level = (rawlevel * 100) / scale;
                tv_progress.setText(level + "%");
                chargeProgressView.setProgress(level);
                // The percent still missing; for example, 40% gives 60 for the estimate below.
                int left_charge_percent = 100 - level;
                // Remaining minutes scale with the missing percentage, e.g. chargeTime 120 at
                // level 40 → 72 minutes → "1Hour12Minute". "timeflag" holds the sampled seconds per
                // percent, so 100 percent take timeflag * 100 / 60 minutes.
                chargeTime = ConfigUtils.getInt(mContext, "timeflag", 0) * 100 / 60;
                int scaledChargeLeft = chargeTime * left_charge_percent;
                int charge_left = scaledChargeLeft / 100;
                int chargeHour = charge_left / 60;
                int chargeMin = charge_left % 60;
                tv_charge_left.setText(chargeHour + "Hour" + chargeMin + "Minute");

                // Bands: ≤50 speed, 51–89 continuous, 90–99 trickle; at 100 the progress view,
                // style row and time row are hidden until the level drops again.
                chargeProgressView.setVisibility(View.VISIBLE);
                ll_style.setVisibility(View.VISIBLE);
                ll_time.setVisibility(View.VISIBLE);
                // Levels above 100 match no band and leave the phase display unchanged.
                if (level <= 50) {
                    styleClick(0);
                } else if (50 < level && level < 90) {
                    styleClick(1);
                } else if (level >= 90 && level < 100) {
                    styleClick(2);
                } else if (level == 100) {
                    chargeProgressView.setVisibility(View.GONE);
                    iv_charge_style.setImageResource(R.drawable.chargefull);
                    ll_style.setVisibility(View.GONE);
                    ll_time.setVisibility(View.GONE);
                }
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                // Refreshes the clock on each minute tick.
                updateTime(tv_time, tv_date);
            }

        }
    };
    /**
     * Ad views found by initAdView.
     */
    private View rl_ad_view;
    private ViewGroup ad_container;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once; later calls reuse the same view.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_screenlock, container, false);
        ViewGroup parent = (ViewGroup) mView.getParent();
        // A View can have only one parent, so the old container is emptied before the view is
        // returned again. removeAllViewsInLayout removes all of that parent's children, not only
        // mView.
        if (parent != null)
            parent.removeAllViewsInLayout();
        if (!init) {
            initView();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initView registers the receiver during onCreateView, so without a view there is none.
        if (init)
            mContext.unregisterReceiver(mBroadcastReceiver);
    }

    public void onClick() {

    }

    /**
     * 充满电所需的总时间（分钟）
     */
    private int chargeTime;

    /**
     * 添加充电数据
     */
    public void setBatteryLevel(int percent) {
        // Stored even when there is no view, so showView can use it later.
        this.batteryLevel = percent;
        if (mView == null)
            return;
        // Sampling happens only while the view is on screen.
        if (mView.isShown()) {

            long temp_firsttime = ConfigUtils.getLong(mContext, "firsttime", 0);
            if (temp_firsttime != 0) {
                int percent_temp = ConfigUtils.getInt(mContext, "percent", -2);
                // Only a rise of exactly two points from the stored start percent records a rate;
                // "percent" defaults to -2 when unset. The start point is not moved here, so later
                // readings such as three or four points up record nothing.
                if (percent - percent_temp == 2) {
                    // 计算从首次记录到现在的时间，存入config
                    long time = System.currentTimeMillis();
                    // Seconds since the start, halved to give seconds per percent. A start at 40%
                    // with 42% reached 240 s later stores 120, which the receiver turns into 120 *
                    // 100 / 60 = 200 minutes for a full charge.
                    int gap = (int) ((time - ConfigUtils.getLong(mContext, "firsttime")) / 1000);
                    ConfigUtils.setInt(mContext, "timeflag", gap / 2);
                    DLog.i("timeflag1", "--->" + ConfigUtils.getInt(mContext, "timeflag"));
                }
            }
            // A start point is recorded only when none is stored yet ("firsttime" unset, as
            // ScreenLockUtils.setPowerConnected leaves it on plugging in or unplugging); later
            // updates measure from it.
            if (ConfigUtils.getLong(mContext, "firsttime", 0) == 0) {
                // 如果没有时间戳，就打上时间戳
                long time = System.currentTimeMillis();
                // 记录当前电量
                ConfigUtils.setInt(mContext, "percent", percent);
                // 记录首次记录的时间
                ConfigUtils.setLong(mContext, "firsttime", time);
                DLog.i("timeflag", "--->" + time);
            }
        }
    }

    public void showView() {
        DLog.d(TAG, "showView");
        boolean shown = mView != null && mView.isShown();
        if (shown) {
            // Replays the last known percent so sampling can run once the view is visible.
            setBatteryLevel(batteryLevel);
        }
    }
}
