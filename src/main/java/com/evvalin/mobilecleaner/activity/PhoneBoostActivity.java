/*
 * Runs a phone-boost screen: it scans running app processes and services on a worker thread, ends
 * the non-system ones that are not on the ignore list, and adds up their memory, then plays a
 * rocket-and-stars animation before showing a result list with ads. initView waits for the loading
 * view's first layout. It then either shows a result at once (when launched with from_main, or
 * when the last boost was less than two minutes ago) or starts ScanProcessThread. The thread
 * writes totalSize and processProgress and posts codes to its Handler, which updates the scan UI
 * and, on code 1, calls boostEnd. The result steps chain from boostEnd to showRocketView,
 * showCleanedInfoView and showFinishResultView, through an animation end and a delayed post; the
 * stop flag cuts the scans and the delayed steps short.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.CpuCoolerAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.AdInfo;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.model.ProcessInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.BoostUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.DPUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;
import com.evvalin.mobilecleaner.widget.RotateLoadingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PhoneBoostActivity extends BaseActivity {
    private RotateLoadingView view_loading;

    // 小火箭 UI
    private LinearLayout ad_list_view;
    private InterstitialAd interstitialAd;
    private View ll_rocket;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private TextView tv_cleaned_size;
    private TextView tv_cleaned_size_unit;
    private View rl_finish_result_layout;
    private View ll_more_ad_layout;
    private View ll_single_ad_layout;
    private TextView tv_boost_size;
    private TextView tv_boost_size_unit;
    private TextView tv_boost_summary;
    private View tv_cleaned_size_info;
    private TextView tv_cleaned_info_summary;

    private View ll_boost_layout;
    private View rl_rocket_layout;
    private TextView tv_file_size;
    private TextView tv_file_size_unit;
    private ImageView iv_search;
    private ProgressBar pb_bottom_progressbar;
    private View ll_result_layout;
    private TextView app_name;
    private ImageView app_icon;
    private ListView functional_List;
    /**
     * Byte total shown on every result screen; the worker thread resets and adds to it while the
     * main-thread handler reads it for the live counter.
     */
    private long totalSize;
    /**
     * Progress on a 0–1000 scale: the process loop fills 0–500, the service loop fills 500–1000,
     * and the end of the scan sets exactly 1000.
     */
    private int processProgress;
    /**
     * Set in onDestroy to end the scan loops early and to drop result steps that come due later.
     */
    private boolean stop;

    /**
     * Only sets the layout and title; view binding and the scan decision are in initView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        BannerUtils.setTitle(this, R.string.phone_boost);
    }

    public void onClick() {

    }

    /**
     * When true, onDestroy opens HomeActivity, so a screen opened from a notification returns to
     * home instead of closing to nothing.
     */
    private boolean from_notify;

    /**
     * Binds all views, including the result views through initResultView, before the layout
     * listener runs, because both result branches write to tv_boost_size and tv_cleaned_size. It
     * also requests the interstitial ad up front.
     */
    public void initView() {
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        ll_boost_layout = findViewById(R.id.ll_boost_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_file_size_unit = (TextView) findViewById(R.id.tv_file_size_unit);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        pb_bottom_progressbar = (ProgressBar) findViewById(R.id.pb_bottom_progressbar);

        initResultView();

        app_icon = (ImageView) findViewById(R.id.app_icon);
        app_name = (TextView) findViewById(R.id.app_name);
        functional_List = (ListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);

        view_loading = (RotateLoadingView) findViewById(R.id.view_loading);
        view_loading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the decision run once; later layout passes would
                // otherwise restart the scan or replay the result animation.
                view_loading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Intent intent = getIntent();
                if (intent.getBooleanExtra("from_main", false)) {
                    totalSize = intent.getLongExtra("totalSize", 0);
                    if(totalSize == 0) {
                        // 如果第一加速为0，随机生成100-500之间的数据
                        totalSize = (long) (new Random().nextInt(400) + 100) * 1024 * 1024;
                    }
                    ll_boost_layout.setVisibility(View.GONE);
                    ll_result_layout.setVisibility(View.VISIBLE);
                    if (totalSize > 0) {
                        // The formatted text is split on "##" into the number (str[0]) and the
                        // unit (str[1]); both indexes are read, so the formatter's output must
                        // contain that separator.
                        String[] str = FormatUtils.formatBytesInByte2(
                                totalSize).split("##");
                        tv_boost_size.setText(str[0]);
                        tv_boost_size_unit.setText(str[1]);
                        tv_cleaned_size.setText(str[0]);
                        tv_cleaned_size_unit.setText(str[1]);
                    } else {
                        //扫描内存为0，没有加速
                        tv_cleaned_info_summary.setText(R.string.device_has_been_boosted);
                        tv_boost_size.setVisibility(View.GONE);
                        tv_boost_size_unit.setVisibility(View.GONE);
                        tv_boost_summary.setText(R.string.boost_down);
                    }

                    showRocketView();
                } else {

                    long lastCleanTime = ConfigUtils.getLong(mContext,
                            "last_phone_boost_time");
                    // 120000 ms is two minutes. The timestamp is written by boostEnd, so a boost
                    // finished less than two minutes ago skips the scan and shows the "already
                    // boosted" result without a size.
                    if (System.currentTimeMillis() - lastCleanTime >= 120000){
                        view_loading.start();
                        ScanProcessThread thread = new ScanProcessThread();
                        thread.start();
                    }else {
                            ll_boost_layout.setVisibility(View.GONE);
                            ll_result_layout.setVisibility(View.VISIBLE);
                            tv_cleaned_info_summary.setText(R.string.device_has_been_boosted);
                            tv_boost_size.setVisibility(View.GONE);
                            tv_boost_size_unit.setVisibility(View.GONE);
                            tv_boost_summary.setText(R.string.boost_down);
                            showRocketView();
                    }
                }
            }
        });

        initAdView();
    }

    /**
     * Created on the main thread, so its Handler field is bound to the main looper and may touch
     * views. runPids carries pids across both loops so a service running in an already-handled
     * process is not counted twice. time adds up the 50 ms sleeps to set a minimum display time.
     */
    private class ScanProcessThread extends Thread {
        private ArrayList<Integer> runPids = new ArrayList<Integer>();
        private int time;

        @Override
        public void run() {
            super.run();
            // Reset here because the same field may hold a value from an earlier branch; the loops
            // below only add to it.
            totalSize = 0;
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                    .getRunningServices(100);
            Map<String, ProcessInfo> cleanMap = new HashMap<String, ProcessInfo>();
            //用于确定不被清理的应用
            ArrayList<IgnoreInfo> infos = IgnoreListUtils.getInstance().getIgnoreList(mContext);
            List<String> ignorePackName = new ArrayList<String>();
            for (IgnoreInfo ignoreInfo : infos) {
                ignorePackName.add(ignoreInfo.packageName);
            }
            int progressTemp = serviceList != null ? serviceList.size() : 0;
            progressTemp += appProcesses != null ? appProcesses.size() : 0;
            if (appProcesses != null) {
                int length = appProcesses.size();
                int index = 0;
                for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                    index++;
                    // Checked once per process so a destroyed activity stops the scan between
                    // entries instead of finishing the whole list.
                    if(stop) {
                        break;
                    }
                    if (info.pkgList != null && info.pkgList.length > 0) {
                        // Only the first package in the process's package list is treated as its
                        // owner for the filter, ignore-list and label lookups.
                        String packageName = info.pkgList[0];
                        //忽略自身的进程
                        if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())) {
                            try {
                                ApplicationInfo mAppInfo = packageManager.getApplicationInfo(
                                        packageName, 0);
                                //采用系统的方式去判断
                                if (mAppInfo == null || ((mAppInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                                        && (mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                                    //只处理非系统的进程
                                    continue;
                                }

                                if(ignorePackName.contains(packageName)) {
                                    //忽略白名单
                                    continue;
                                }

                                // The pid is recorded here so the service loop can skip services
                                // living in a process already counted.
                                if (!runPids.contains(info.pid)) {
                                    runPids.add(info.pid);
                                }
                                // A package with several processes reuses one ProcessInfo, so its
                                // icon and label load only once and cleanMap keeps one entry per
                                // package.
                                ProcessInfo cleanInfo = cleanMap.get(packageName);
                                if (cleanInfo == null) {
                                    cleanInfo = new ProcessInfo();
                                    cleanInfo.icon = mAppInfo.loadIcon(packageManager);
                                    cleanInfo.appName = mAppInfo.loadLabel(
                                            packageManager).toString();
                                }
                                // The value from getProcessMemUsage is multiplied by 1000 before
                                // it is added, and totalSize is later formatted as bytes.
                                long size = 1000 * BoostUtils.getProcessMemUsage(
                                        activityManager, info.pid);
                                totalSize += size;
                                android.os.Process.killProcess(info.pid);
                                activityManager.killBackgroundProcesses(packageName);
                                activityManager.restartPackage(packageName);
                                cleanMap.put(packageName, cleanInfo);
                                // Code 0 hands the ProcessInfo to the main thread, which shows
                                // that app's name and icon with the running total.
                                Message message = new Message();
                                message.what = 0;
                                message.obj = cleanInfo;
                                mHandler.sendMessage(message);
                                // Index is multiplied before dividing so integer math does not
                                // round to 0: with 10 processes, the third gives 500 * 3 / 10 =
                                // 150.
                                processProgress = 500 * index / length;
                                mHandler.sendEmptyMessage(2);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The pause runs for each process that reaches this point, including ones with
                    // no package list, this app's own process and failed lookups, so the user can
                    // see the list advance.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time += 50;
                }
            }

            // The second pass covers running services, whose pids may not have appeared in the
            // process list.
            if (serviceList != null) {
                int length = serviceList.size();
                int index = 0;
                for (ActivityManager.RunningServiceInfo info : serviceList) {
                    index++;
                    if (stop) {
                        break;
                    }
                    if (info.service != null) {
                        String packageName = info.service.getPackageName();
                        //忽略自身的进程以及已处理过的pid
                        if (!TextUtils.isEmpty(packageName) && !packageName.equals(getPackageName())
                                && !runPids.contains(info.pid)) {
                            //用pid去除相同的进程
                            runPids.add(info.pid);

                            try {
                                ApplicationInfo mAppInfo = packageManager
                                        .getApplicationInfo(packageName, 0);
                                // Unlike the process loop there is no null check; only system apps
                                // that were never updated are skipped.
                                if ((mAppInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                                        && (mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    //只处理非系统的程序
                                    continue;
                                }
                                if(ignorePackName.contains(packageName)) {
                                    //忽略白名单
                                    continue;
                                }
                                ProcessInfo cleanInfo = cleanMap.get(packageName);
                                if (cleanInfo == null) {
                                    cleanInfo = new ProcessInfo();
                                    cleanInfo.icon = mAppInfo.loadIcon(packageManager);
                                    cleanInfo.appName = mAppInfo.loadLabel(
                                            packageManager).toString();
                                }
                                long size = 1000 * BoostUtils.getProcessMemUsage(
                                        activityManager, info.pid);
                                totalSize += size;
                                android.os.Process.killProcess(info.pid);
                                activityManager.killBackgroundProcesses(packageName);
                                activityManager.restartPackage(packageName);
                                cleanMap.put(packageName, cleanInfo);
                                Message message = new Message();
                                message.what = 0;
                                message.obj = cleanInfo;
                                mHandler.sendMessage(message);
                                // The service loop adds 500 to land in the upper half: with 4
                                // services, the second gives 500 * 2 / 4 + 500 = 750.
                                processProgress = 500 * index / length + 500;
                                mHandler.sendEmptyMessage(2);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // The sleep sits inside the service != null block and after the continues,
                        // so only services that reach this point add to time.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time += 50;
                    }
                }
            }

            // Forces a full bar even when both loops broke early on stop or found nothing to end.
            processProgress = 1000;
            mHandler.sendEmptyMessage(2);
            Message message = new Message();
            message.what = 1;
            // Keeps the scan screen up at least 5000 ms of counted sleep: with 30 counted entries
            // time is 1500, so code 1 is posted 3500 ms later. time counts only sleeps, not lookup
            // or kill time.
            if (time < 5000) {
                mHandler.sendMessageDelayed(message, 5000 - time);
            } else {
                mHandler.sendMessage(message);
            }

        }

        /**
         * Codes: 0 shows the current app and running total, 1 ends the scan, 2 redraws the
         * progress bar from processProgress.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        ProcessInfo cleanInfo = (ProcessInfo) msg.obj;
                        iv_search.setVisibility(View.GONE);
                        app_name.setText(cleanInfo.appName);
                        app_icon.setImageDrawable(cleanInfo.icon);
                        // Reads the shared total as it stands when the message is handled, which
                        // may already include later processes.
                        String[] str = FormatUtils.formatBytesInByte2(
                                totalSize).split("##");
                        tv_file_size.setText(str[0]);
                        tv_file_size_unit.setText(str[1]);
                        break;
                    case 1:
                        // A delayed code 1 can arrive after onDestroy; this stops boostEnd from
                        // writing settings and starting animations on a destroyed screen.
                        if (stop) {
                            break;
                        }
                        boostEnd();
                        break;
                    case 2:
                        pb_bottom_progressbar.setMax(1000);
                        pb_bottom_progressbar.setProgress(processProgress);
                        break;
                }
            }
        };
    }

    /**
     * Back only closes the screen while canExit is true; showFinishResultView sets it to true once
     * the final layout is shown.
     */
    private boolean adAlready = false, imageDownloaded, canExit = true;
    private boolean adError;

    //result view
    private CpuCoolerAdapter cpuCoolerAdapter;

    /**
     * Looks up the rocket, star, size and summary views used by the from_main branch, the
     * recent-boost branch and boostEnd.
     */
    private void initResultView() {
        rl_rocket_layout = findViewById(R.id.rl_rocket_layout);
        ll_rocket = findViewById(R.id.ll_rocket);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
        tv_cleaned_size = (TextView) findViewById(R.id.tv_cleaned_size);
        tv_cleaned_size_unit = (TextView) findViewById(R.id.tv_cleaned_size_unit);
        tv_cleaned_info_summary = (TextView) findViewById(R.id.tv_cleaned_info_summary);
        rl_finish_result_layout = findViewById(R.id.rl_finish_result_layout);
        ll_more_ad_layout = findViewById(R.id.ll_more_ad_layout);
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);
        tv_boost_size = (TextView) findViewById(R.id.tv_boost_size);
        tv_boost_size_unit = (TextView) findViewById(R.id.tv_boost_size_unit);
        tv_boost_summary = (TextView) findViewById(R.id.tv_boost_summary);
    }

    // boost结束显示UI
    private void boostEnd() {
        // Same 100–499 MiB substitution as the from_main branch, so a scan that counted nothing
        // still shows a non-zero size.
        if(totalSize == 0) {
            // 如果加速为0，随机生成100-500之间的数据
            totalSize = (long) (new Random().nextInt(400) + 100) * 1024 * 1024;
        }
        // This timestamp drives the two-minute check in initView on the next visit.
        ConfigUtils.setLong(mContext,
                "last_phone_boost_time",
                System.currentTimeMillis());
        view_loading.stop();
        ll_boost_layout.setVisibility(View.GONE);
        ll_result_layout.setVisibility(View.VISIBLE);
        String[] str = FormatUtils.formatBytesInByte2(totalSize)
                .split("##");
        tv_cleaned_size.setText(str[0]);
        tv_cleaned_size_unit.setText(str[1]);

        showRocketView();
    }

    /**
     * The rocket rises from 150 dp below its place while fading in, and the stars drop from 50 dp
     * above, all over 800 ms. Only star 3's pair is grouped in an AnimatorSet with a listener, and
     * its end starts showCleanedInfoView.
     */
    private void showRocketView() {
        // 播放动画
        ll_rocket.setVisibility(View.VISIBLE);
        iv_star1.setVisibility(View.VISIBLE);
        iv_star2.setVisibility(View.VISIBLE);
        iv_star3.setVisibility(View.VISIBLE);

        // Start is the current offset plus 150 dp and end is the current offset, so the rocket
        // moves up into place.
        ObjectAnimator.ofFloat(ll_rocket, "translationY",
                ll_rocket.getTranslationY() + DPUtils.dip2px(mContext, 150),
                ll_rocket.getTranslationY()).setDuration(800).start();
        ObjectAnimator.ofFloat(ll_rocket, "alpha", 0.0f, 1.0f)
                .setDuration(800).start();

        ObjectAnimator.ofFloat(iv_star1, "translationY", -DPUtils.dip2px(mContext, 50), 0)
                .setDuration(800).start();
        ObjectAnimator.ofFloat(iv_star1, "alpha", 0.0f, 1.0f)
                .setDuration(800).start();

        ObjectAnimator.ofFloat(iv_star2, "translationY", -DPUtils.dip2px(mContext, 50), 0)
                .setDuration(800).start();
        ObjectAnimator.ofFloat(iv_star2, "alpha", 0.0f, 1.0f)
                .setDuration(800).start();

        ObjectAnimator star3_YAnim = ObjectAnimator.ofFloat(iv_star3, "translationY", -DPUtils.dip2px(mContext, 50), 0)
                .setDuration(800);
        ObjectAnimator star3_AlphaAnim = ObjectAnimator.ofFloat(iv_star3, "alpha", 0.0f, 1.0f)
                .setDuration(800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(star3_YAnim, star3_AlphaAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                showCleanedInfoView();
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animatorSet.start();
    }

    /**
     * Fades in the size text, spins the stars for 3000 ms and lets the rocket drift 40 px higher.
     * The final layout is shown after 2000 ms, while those longer animations are still running.
     */
    private void showCleanedInfoView() {
        // 播放动画
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha", 0.0f, 1.0f)
                .setDuration(800).start();

        ObjectAnimator.ofFloat(iv_star1, "rotation", 0.0f, 360.0f).setDuration(3000).start();
        ObjectAnimator.ofFloat(iv_star2, "rotation", 0.0f, 360.0f).setDuration(3000).start();
        ObjectAnimator.ofFloat(iv_star3, "rotation", 0.0f, 360.0f).setDuration(3000).start();
        ObjectAnimator.ofFloat(ll_rocket, "translationY", ll_rocket.getTranslationY(), ll_rocket.getTranslationY() - 40f).setDuration(3000).start();

        // This post is not tied to the scan thread, so it checks stop itself to skip
        // showFinishResultView after the activity is destroyed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stop) {
                    return;
                }
                showFinishResultView();
            }
        }, 2000);
    }

    /**
     * Gains one entry each time a native ad loads; the whole list is handed to the adapter each
     * time.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    /**
     * Replaces the rocket layout with the final result layout and list, fills in the boosted size,
     * then requests a native ad and shows the interstitial.
     */
    private void showFinishResultView() {
        functional_List.setVisibility(View.VISIBLE);
        cpuCoolerAdapter = new CpuCoolerAdapter(this, 1);
        functional_List.setAdapter(cpuCoolerAdapter);

        String[] str = FormatUtils.formatBytesInByte2(totalSize)
                .split("##");
        tv_boost_size.setText(str[0]);
        tv_boost_size_unit.setText(str[1]);

        ll_single_ad_layout.setVisibility(View.GONE);
        ll_more_ad_layout.setVisibility(View.VISIBLE);
        rl_finish_result_layout.setVisibility(View.VISIBLE);
        rl_rocket_layout.setVisibility(View.GONE);

        //允许展示完界面，可以退出了
        canExit = true;

        //
        // Admob NativeAd
        //
        // 抓取新广告内容时，发送请求事件
        MobclickAgent.onEvent(mContext,
                getString(R.string.umeng_Phonebooster_native_request_02));
        loadAdmobNativeAd(getString(R.string.admob_phone_boost_native_ad_id),
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The ad view is inflated without a parent; the adapter gets it through
                        // AdInfo.nativeView and places it in the list.
                        UnifiedNativeAdView contentView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_ad_unified, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, contentView);

                        // 展示广告内容
                        AdInfo adInfo = new AdInfo();
                        adInfo.adType = 1;
                        adInfo.nativeView = contentView;
                        adInfos.add(adInfo);
                        cpuCoolerAdapter.setAdInfos(adInfos);
                        cpuCoolerAdapter.notifyDataSetChanged();
                    }

                }, new AdListener() {
                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        MobclickAgent.onEvent(mContext,
                                getString(R.string.umeng_Phonebooster_native_impression_02));
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        String message = "Failed to load interstitial ad: " + errorCode;
                        Toast.makeText(PhoneBoostActivity.this, message, Toast.LENGTH_SHORT).show();

                        //发送响应广告请求的失败事件
                        sendUmengAdResponseEvent(
                                getString(R.string.umeng_Phonebooster_native_response_02),
                                Constants.AD_LOAD_FAILED, errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        //发送响应广告请求的成功事件
                        sendUmengAdResponseEvent(
                                getString(R.string.umeng_Phonebooster_native_response_02),
                                Constants.AD_LOAD_SUCCESS, 0);
                    }
                });

        //
        //展示插屏广告
        //
        showInterstitialAd(interstitialAd);
    }

    /**
     * Requests the interstitial early and sends analytics for the request, the response (with the
     * error code on failure) and the impression.
     */
    private void initAdView() {
        //统计插屏广告的发起请求事件
        MobclickAgent.onEvent(mContext,
                getString(R.string.umeng_Phonebooster_chaping_request_02));

        // Admob InterstitialAd
        interstitialAd = loadAdmobInterstitialAd(getString(R.string.admob_phone_boost_interstitial_ad_id), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("TA", "Interstitial Ad errorCode >>>>>>>>>>>>>> " + errorCode);
                //发送响应广告请求的失败事件
                sendUmengAdResponseEvent(
                        getString(R.string.umeng_Phonebooster_chaping_response_02),
                        Constants.AD_LOAD_FAILED, errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.e("TA", "Showing Interstitial Ad....");
                //发送响应广告请求的成功事件
                sendUmengAdResponseEvent(
                        getString(R.string.umeng_Phonebooster_chaping_response_02),
                        Constants.AD_LOAD_SUCCESS, 0);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                MobclickAgent.onEvent(mContext,
                        getString(R.string.umeng_Phonebooster_chaping_impression_02));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan thread reads stop to leave its loops after the activity is gone, and the
        // delayed result steps read it to do nothing.
        stop = true;
        // Screens opened from a notification hand off to the home screen when they close.
        if(from_notify) {
            startActivity(HomeActivity.class);
        }
    }

    /**
     * Back is always consumed: while canExit is false it does nothing, so the screen cannot be
     * left mid-animation with the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finish();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
