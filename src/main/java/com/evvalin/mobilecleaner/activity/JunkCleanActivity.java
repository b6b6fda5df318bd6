/*
 * Runs a junk scan and clean on one screen. Five worker threads measure residual files, app
 * caches, ad files, running processes and album thumbnails. Each adds to its own byte total and
 * posts progress and size messages to mMainHandler. At the end each hands its list to its own
 * handler, which runs on the main thread and files the list under a fixed row of JunkAdapter. On
 * the fifth report cleanReady runs a four-second countdown. cleanJunk then deletes files and stops
 * processes entry by entry, and cleanEnd, showBroomView, showCleanedInfoView and
 * showFinishResultView follow one another through animation ends and timed posts. The stop flag
 * set in onDestroy is checked by the scan loops, the scanners' handlers and the timed hand-offs
 * into cleaning, cleanEnd and the final view.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.CpuCoolerAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.AdInfo;
import com.evvalin.mobilecleaner.model.IgnoreInfo;
import com.evvalin.mobilecleaner.model.JunkInfo;
import com.evvalin.mobilecleaner.model.JunkItem;
import com.evvalin.mobilecleaner.model.PathModel;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.CleanDBUtils;
import com.evvalin.mobilecleaner.utils.CleanUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.DPUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.IgnoreListUtils;
import com.evvalin.mobilecleaner.utils.SdcardUtils;
import com.evvalin.mobilecleaner.widget.RotateLoadingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class JunkCleanActivity extends BaseActivity {
    /**
     * Gates the back key in onKeyDown. It starts true and is only ever assigned true in this
     * class, so back closes the screen in every phase.
     */
    private boolean canExit = true;
    /**
     * The sum of the five category sizes, fixed once when the fifth scan report arrives. The clean
     * step counts down from it, and the result views show it.
     */
    private long totalSize;
    /**
     * Bytes of the entries handled so far by cleanJunk's worker thread. The remaining size shown
     * during cleaning is totalSize minus this value.
     */
    private long totalCleanedSize;
    /**
     * Set by the clean button, and read by the countdown thread, to cut the four-second wait
     * short.
     */
    private boolean cleanNow;
    private boolean scanEnded;
    /**
     * Counts the message-2 reports from the scanners' handlers. cleanReady runs when the count
     * reaches five.
     */
    private int scansReported;
    /**
     * Holds the four category rows. The scanners' handlers fill rows 0 to 3 by fixed index, and
     * cleanJunk reads every entry from it.
     */
    private JunkAdapter junkAdapter;
    private boolean stop;
    private ListView lv_junk;
    private ProgressBar pb_bottom_progressbar;
    private RotateLoadingView view_loading;
    private TextView tv_file_size;
    private CircleProgressBar pb_time;
    private TextView tv_time;
    private View rl_time_progressbar_layout;
    private ImageView iv_junk_clean;
    private TextView tv_junk_clean;
    private ImageView iv_clean_complete;
    private TextView tv_status;
    private View ll_loading_layout;
    private View ll_clean_layout;
    private View rl_bottom_btn_layout;
    private View rl_progress_layout;
    private View ll_result_layout;
    private TextView tv_cleaned_size;
    private TextView tv_cleaned_size_unit;
    private ImageView iv_complete_broom;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private View tv_cleaned_size_info;
    private View rl_broom_layout;
    private TextView tv_file_size_unit;
    private TextView tv_cleaned_info_summary;
    private View rl_finish_result_layout;
    private TextView tv_clean_files_size;
    private TextView tv_clean_files_size_unit;
    private TextView tv_clean_files_summary;
    private ListView functional_List;
    private CpuCoolerAdapter cpuCoolerAdapter;
    private InterstitialAd interstitialAd;
    private boolean from_notify;
    private int junkProgress; // 总进度200
    private int cacheProgress; // 总进度数200
    private int adsProgress; // 总进度数200
    private int processProgress; // 总进度数200
    private int thumbProgress; // 总进度数200
    /**
     * Byte totals per category. Each is added to by its scanner thread; the older-release cache
     * query callback also adds to allCacheSize. The main thread reads them for the live size text
     * and for the final total.
     */
    private long allAdsSize;
    private long allCacheSize;
    private long allJunkSize;
    private long allProcessSize;
    private long allThumbSize;
    private View ll_single_ad_layout;
    private View ll_more_ad_layout;
    private LinearLayout ad_list_view;
    private boolean imageDownloaded;
    /**
     * Native ads loaded for the final view. Each load appends one entry, and the adapter is given
     * the whole list.
     */
    private List<AdInfo> adInfos = new ArrayList<>();

    /**
     * Created on the main thread with the activity, so every message updates views there. The
     * scanner threads only post to it and never touch views directly.
     */
    Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each scanner owns a share from 0 to 200, so the five shares fill the maximum
                    // of 1000 set in scanJunk. For example, 200 + 200 + 100 + 150 + 50 shows 700.
                    pb_bottom_progressbar.setProgress(cacheProgress + junkProgress + adsProgress + processProgress + thumbProgress);
                    break;
                case 1:

                    // Totals all five categories as they grow. The formatted text holds the number
                    // and the unit separated by "##", and the two parts go to two text views.
                    String[] split = FormatUtils.formatBytesInByte2(allCacheSize + allJunkSize + allAdsSize + allProcessSize + allThumbSize).split("##");
                    tv_file_size.setText(split[0]);
                    tv_file_size_unit.setText(split[1]);
                    break;
                case 2:
                    // Each scanner's handler adds its results, then posts messages 0, 1 and 2 in
                    // that order, once. A full bar proves nothing: a scanner's loop sets its share
                    // to 200 before its handler has added the results. So cleanReady waits for
                    // the fifth message 2, and scanEnded lets it run once.
                    if (++scansReported == 5 && !scanEnded) {
                        scanEnded = true;
                        totalSize = allCacheSize + allJunkSize + allAdsSize + allProcessSize + allThumbSize;
                        cleanReady();
                    }
                    break;
            }
        }
    };

    public void onClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        BannerUtils.setTitle(mActivity, R.string.activity_junk_clean);
    }

    @Override
    public void initView() {
        from_notify = getIntent().getBooleanExtra("from_notify", false);

        ll_clean_layout = findViewById(R.id.ll_clean_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);

        rl_bottom_btn_layout = findViewById(R.id.rl_bottom_btn_layout);

        ll_loading_layout = findViewById(R.id.ll_loading_layout);
        rl_progress_layout = findViewById(R.id.rl_progress_layout);

        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_file_size_unit = (TextView) findViewById(R.id.tv_file_size_unit);
        iv_clean_complete = (ImageView) findViewById(R.id.iv_clean_complete);
        tv_status = (TextView) findViewById(R.id.tv_status);

        lv_junk = (ListView) findViewById(R.id.lv_junk);
        // Four rows in a fixed order: 0 residual, 1 cache (ad files are added to it too), 2
        // memory, 3 thumbnails. The scanners' handlers call getItem with these indices, so
        // reordering the rows here means changing each of those calls.
        List<JunkItem> junkItems = new ArrayList<>();

        JunkItem junkItem0 = new JunkItem();
        junkItem0.name = mContext.getString(R.string.residual_junk);
        junkItems.add(junkItem0);
        JunkItem junkItem1 = new JunkItem();
        junkItem1.name = mContext.getString(R.string.cache_junk);
        junkItems.add(junkItem1);
        JunkItem junkItem2 = new JunkItem();
        junkItem2.name = mContext.getString(R.string.memory_junk);
        junkItems.add(junkItem2);
        JunkItem junkItem3 = new JunkItem();
        junkItem3.name = mContext.getString(R.string.album_thumbnail);
        junkItems.add(junkItem3);

        junkAdapter = new JunkAdapter(mContext, junkItems);

        pb_bottom_progressbar = (ProgressBar) findViewById(R.id.pb_bottom_progressbar);
        rl_time_progressbar_layout = findViewById(R.id.rl_time_progressbar_layout);
        pb_time = (CircleProgressBar) findViewById(R.id.pb_time);
        // The formatter returns empty text, so the circle draws no label. tv_time shows the
        // countdown digit instead.
        pb_time.setProgressFormatter(new MyProgressFormatter());

        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_junk_clean = (ImageView) findViewById(R.id.iv_junk_clean);
        tv_junk_clean = (TextView) findViewById(R.id.tv_junk_clean);

        initResultView();

        functional_List = (ListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);

        view_loading = (RotateLoadingView) findViewById(R.id.view_loading);
        // The listener removes itself on its first call. The choice between scanning and going
        // straight to the result view is therefore made once, after the first layout pass.
        view_loading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view_loading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                long last_clean_junk_time = ConfigUtils.getLong(mContext, "last_clean_junk_time");
                long cur = System.currentTimeMillis();
                // 5 * 60 * 1000 = 300000 ms, so a clean recorded by cleanEnd less than five
                // minutes ago skips the scan. A clock set back also lands here, since a negative
                // difference is below the limit.
                if (cur - last_clean_junk_time < 5 * 60 * 1000) {
                    // 跳过扫描过程
                    ll_clean_layout.setVisibility(View.GONE);
                    ll_result_layout.setVisibility(View.VISIBLE);

                    // The skipped path has no measured size, so the size views are hidden and only
                    // the summary text is shown.
                    tv_cleaned_info_summary.setText(R.string.junk_files_cleaned);
                    tv_clean_files_size.setVisibility(View.GONE);
                    tv_clean_files_size_unit.setVisibility(View.GONE);
                    tv_clean_files_summary.setText(R.string.junk_files_cleaned);
                    showBroomView();
                } else {
                    scanJunk();
                }
            }
        });
        // The interstitial is requested now, while the scan runs, and is shown at the end by
        // showFinishResultView.
        initAdView();
    }

    /**
     * Finds the two ad containers and requests the interstitial. Its listener only logs and
     * reports to the analytics agent: a successful load, a failed load with its error code, and
     * impressions.
     */
    private void initAdView() {
        ll_more_ad_layout = findViewById(R.id.ll_more_ad_layout);
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);

        MobclickAgent.onEvent(mContext, getString(R.string.umeng_JunkClean_chaping_request_02));
        interstitialAd = loadAdmobInterstitialAd(getString(R.string.admob_junk_clean_interstitial_ad_id), new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("TA", "Showing Interstitial Ad....");

                sendUmengAdResponseEvent(getString(R.string.umeng_JunkClean_chaping_response_02), Constants.AD_LOAD_SUCCESS, 0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("TA", "Interstitial Ad errorCode >>>>>>>>>>>>>> " + errorCode);

                sendUmengAdResponseEvent(getString(R.string.umeng_JunkClean_chaping_response_02), Constants.AD_LOAD_FAILED, errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

                MobclickAgent.onEvent(mContext, getString(R.string.umeng_JunkClean_chaping_impression_02));
            }
        });
    }

    /**
     * Looks up the result-phase views once. The skip path in initView and the three result methods
     * all use these fields.
     */
    private void initResultView() {
        rl_broom_layout = findViewById(R.id.rl_broom_layout);
        iv_complete_broom = (ImageView) findViewById(R.id.iv_complete_broom);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);

        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
        tv_cleaned_size = (TextView) findViewById(R.id.tv_cleaned_size);
        tv_cleaned_size_unit = (TextView) findViewById(R.id.tv_cleaned_size_unit);
        tv_cleaned_info_summary = (TextView) findViewById(R.id.tv_cleaned_info_summary);

        rl_finish_result_layout = findViewById(R.id.rl_finish_result_layout);
        tv_clean_files_size = (TextView) findViewById(R.id.tv_clean_files_size);
        tv_clean_files_size_unit = (TextView) findViewById(R.id.tv_clean_files_size_unit);
        tv_clean_files_summary = (TextView) findViewById(R.id.tv_clean_files_summary);
    }

    /**
     * Spins the loading view and resets the bar, then starts the five scanners in parallel, in no
     * required order.
     */
    private void scanJunk() {
        view_loading.start();
        // 1000 = five scanners × 200 each. Message 2 counts five reports, so adding or
        // removing a scanner means changing both.
        pb_bottom_progressbar.setMax(1000);
        pb_bottom_progressbar.setProgress(0);

        // Each constructor runs here on the main thread, so the Handler field it builds is bound
        // to the main looper. Only run() executes on the new thread.
        new ScanCacheThread().start();
        new ScanJunkThread().start();
        new ScanAdThread().start();
        new ScanProcessThread().start();
        new ScanThumbnailThread().start();
    }

    /**
     * Runs once, on the fifth scan report. It stops the spinner and slides the loading block up.
     * Then it shows the category list and starts a four-second countdown that ends in cleanJunk.
     */
    private void cleanReady() {
        view_loading.stop();

        rl_progress_layout.setBackgroundResource(R.drawable.clean_white_stroke_round);
        tv_status.setText(R.string.status_ready_clean);

        // Moves the loading block 105 dp up from its current offset over 500 ms. The list appears
        // only when this slide ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_loading_layout, "translationY", ll_loading_layout.getTranslationY(), -DPUtils.dip2px(mContext, 105));
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                lv_junk.setVisibility(View.VISIBLE);
                lv_junk.setAdapter(junkAdapter);
                // Resets the offset after the slide so the block sits in place under the list that
                // is now visible.
                ll_loading_layout.setTranslationY(0);
                rl_time_progressbar_layout.setVisibility(View.VISIBLE);
                // Both bars now count milliseconds of the countdown: 100 ticks of 40 ms reach
                // 4000.
                pb_time.setMax(4000);
                tv_time.setText("4");
                pb_bottom_progressbar.setMax(4000);
                pb_bottom_progressbar.setProgress(0);
                tv_junk_clean.setText(R.string.clean_now);
                // Sets cleanNow, which the countdown thread reads. The button is disabled after
                // the first press.
                rl_bottom_btn_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cleanNow = true;
                        rl_bottom_btn_layout.setEnabled(false);
                    }
                });
                iv_junk_clean.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 100; i++) {
                            final int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The tick with finalI 24 sets progress to 1000, and 4 - 1000
                                    // / 1000 shows 3. The last tick reaches 4000 and shows 0.
                                    pb_time.setProgress((finalI + 1) * 40);
                                    pb_bottom_progressbar.setProgress((finalI + 1) * 40);
                                    tv_time.setText((4 - pb_time.getProgress() / 1000) + "");
                                }
                            });
                            // The flag is checked after the tick is posted, so a press shows one
                            // more step and cleaning then starts at once. Without a press the loop
                            // runs out and cleaning starts anyway. A closed screen ends the count.
                            if (cleanNow || stop) {
                                break;
                            }
                            try {
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (stop) {
                                    return;
                                }
                                cleanJunk();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Fills the bar and slides each laid-out row off to the right, 300 ms apart. After the last
     * row it slides the loading block down and starts a worker that deletes files and stops
     * processes entry by entry, spreading the work over about three seconds.
     */
    private void cleanJunk() {
        rl_time_progressbar_layout.setVisibility(View.GONE);
        tv_status.setText(R.string.status_cleaning_junk_files);
        pb_bottom_progressbar.setProgress(pb_bottom_progressbar.getMax());

        // This finish slide moves the block 105 dp down. Its end starts the cleaning worker; the
        // row slides do not.
        final ObjectAnimator finishAnimator = ObjectAnimator.ofFloat(ll_loading_layout,
                "translationY", ll_loading_layout.getTranslationY(), DPUtils.dip2px(mContext, 105));
        finishAnimator.setDuration(500);
        finishAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The rows are gone, so the list is hidden and the block returns to its resting
                // offset. The broom image marks the cleaning phase.
                lv_junk.setVisibility(View.GONE);
                ll_loading_layout.setTranslationY(0);
                iv_junk_clean.setVisibility(View.VISIBLE);
                tv_junk_clean.setText(R.string.clean_cleaning);
                iv_junk_clean.setImageResource(R.drawable.ic_complete_broom);

                rl_progress_layout.setBackgroundResource(R.drawable.clean_progressbar_bg_round);

                view_loading.start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Entries come in row order: residual files, then cache and ad files, then
                        // processes, then thumbnails.
                        List<JunkInfo> junkInfos = junkAdapter.getAllJunkInfos();
                        int count = junkInfos.size();
                        if (count > 0) {
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            // Runs once for the whole clean, before the per-entry loop, and only
                            // when there is at least one entry.
                            CleanUtils.clearAllCache(mContext);
                            // Spreads the pass over about 3000 ms. With 7 entries each step sleeps
                            // 428 ms, and the bar, now with a maximum of 3000, ends at 7 * 428 =
                            // 2996.
                            int time = 3000 / count;
                            for (int i = 0; i < count; i++) {
                                JunkInfo junkInfo = junkInfos.get(i);
                                // Process entries come from ScanProcessThread. The package is
                                // asked to stop its background processes, each recorded pid is
                                // killed, and each listed service is stopped. Failures are printed
                                // and the loop goes on.
                                if (junkInfo.isBoost) {// 进程
                                    try {
                                        if (!TextUtils.isEmpty(junkInfo.packageName)) {
                                            am.killBackgroundProcesses(junkInfo.packageName);
                                            am.restartPackage(junkInfo.packageName);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (junkInfo.pids != null) {
                                        for (Integer pid : junkInfo.pids) {
                                            android.os.Process.killProcess(pid);
                                        }
                                    }
                                    if (junkInfo.services != null && junkInfo.services.size() > 0) {
                                        for (ComponentName service : junkInfo.services) {
                                            Intent intent = new Intent();
                                            intent.setComponent(service);
                                            try {
                                                mContext.stopService(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // File entries hold either one path or a list of paths from a
                                    // pattern match. Whichever is present is deleted.
                                    if (!TextUtils.isEmpty(junkInfo.path)) {
                                        CleanUtils.deleteFileByPath(junkInfo.path);
                                    }
                                    if (junkInfo.paths != null) {
                                        CleanUtils.deleteFileByList(junkInfo.paths);
                                    }
                                }
                                // Added for every entry, whatever the calls above did. The
                                // remainder shown therefore follows the entries handled, not the
                                // bytes confirmed freed.
                                totalCleanedSize += junkInfo.size;

                                final int finalI = i;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With a totalSize of 10 MB and 4 MB handled so far, the
                                        // size views show the 6 MB left.
                                        String[] sizes = FormatUtils.formatBytesInByte2(totalSize - totalCleanedSize).split("##");
                                        tv_file_size.setText(sizes[0]);
                                        tv_file_size_unit.setText(sizes[1]);
                                        pb_bottom_progressbar.setMax(3000);
                                        pb_bottom_progressbar.setProgress((finalI + 1) * time);
                                    }
                                });

                                try {
                                    Thread.sleep(time);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Also reached when the list is empty, so a scan that found nothing goes
                        // straight to cleanEnd.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (stop) {
                                    return;
                                }
                                cleanEnd();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Only rows that are currently laid out have a child view. A missing view, or a closed
        // screen, starts the finish slide at once instead of waiting for the last row.
        final List<JunkItem> junkItems = junkAdapter.getList();
        for (int i = 0; i < junkItems.size(); i++) {
            View childAt = lv_junk.getChildAt(i);
            if (childAt == null || stop) {
                finishAnimator.start();
            } else {
                // Slides the row right by the list's width, which moves it fully out of sight.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(childAt, "translationX", childAt.getTranslationX(), lv_junk.getWidth());
                // Changes finishAnimator's duration from 500 to 600 ms whenever a row view exists.
                // The row animator itself keeps the default duration.
                finishAnimator.setDuration(600);
                // Only the last row's end starts the finish slide. With four rows it begins after
                // a 900 ms delay plus that row's own run.
                if (i == junkItems.size() - 1) {
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            finishAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
                // Row i starts after 300 × i ms, so the four rows start at 0, 300, 600 and 900 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animator.start();
                    }
                }, 300 * i);
            }
        }
    }

    /**
     * Saves the clean time that initView compares against. It then stops the spinner and shows the
     * completed state with the scanned total. After 2000 ms it swaps to the result layout and the
     * broom animation.
     */
    private void cleanEnd() {
        ConfigUtils.setLong(mContext, "last_clean_junk_time", System.currentTimeMillis());
        view_loading.stop();
        rl_progress_layout.setVisibility(View.GONE);
        iv_clean_complete.setVisibility(View.VISIBLE);
        rl_bottom_btn_layout.setVisibility(View.GONE);
        // Shows totalSize, the total measured by the scan.
        tv_status.setText(getString(R.string.cleaned_size, FormatUtils.formatBytesInByte(totalSize)));

        // The 2000 ms delay leaves the completed state on screen before the result layout replaces
        // the clean layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_clean_layout.setVisibility(View.GONE);
                ll_result_layout.setVisibility(View.VISIBLE);
                String[] sizes = FormatUtils.formatBytesInByte2(totalSize).split("##");
                tv_cleaned_size.setText(sizes[0]);
                tv_cleaned_size_unit.setText(sizes[1]);
                showBroomView();
            }
        }, 2000);
    }

    /**
     * Brings the broom up from 150 dp below while fading it in, and drops each star 50 dp from
     * above, all over 800 ms.
     */
    private void showBroomView() {
        iv_complete_broom.setVisibility(View.VISIBLE);
        iv_star1.setVisibility(View.VISIBLE);
        iv_star2.setVisibility(View.VISIBLE);
        iv_star3.setVisibility(View.VISIBLE);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(iv_complete_broom, "translationY", DPUtils.dip2px(mContext, 150), 0);
        translationY.setDuration(800);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_complete_broom, "alpha", 0, 1);
        alpha.setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationY, alpha);
        animatorSet.start();

        ObjectAnimator star1_tY = ObjectAnimator.ofFloat(iv_star1, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star1_tY.setDuration(800);
        ObjectAnimator star1_alpha = ObjectAnimator.ofFloat(iv_star1, "alpha", 0, 1);
        star1_alpha.setDuration(800);
        AnimatorSet star1_as = new AnimatorSet();
        star1_as.playTogether(star1_tY, star1_alpha);
        star1_as.start();

        ObjectAnimator star2_tY = ObjectAnimator.ofFloat(iv_star2, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star2_tY.setDuration(800);
        ObjectAnimator star2_alpha = ObjectAnimator.ofFloat(iv_star2, "alpha", 0, 1);
        star2_alpha.setDuration(800);
        AnimatorSet star2_as = new AnimatorSet();
        star2_as.playTogether(star2_tY, star2_alpha);
        star2_as.start();

        ObjectAnimator star3_tY = ObjectAnimator.ofFloat(iv_star3, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star3_tY.setDuration(800);
        ObjectAnimator star3_alpha = ObjectAnimator.ofFloat(iv_star3, "alpha", 0, 1);
        star3_alpha.setDuration(800);
        AnimatorSet star3_as = new AnimatorSet();
        star3_as.playTogether(star3_tY, star3_alpha);
        // Only this set has a listener. All four sets share the same 800 ms, so they finish
        // together, and this end hands over to showCleanedInfoView.
        star3_as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showCleanedInfoView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        star3_as.start();
    }

    /**
     * Spins each star once over 3000 ms, drifts the broom up and fades in the size text over 800
     * ms. After 3000 ms it moves on to the final view.
     */
    private void showCleanedInfoView() {
        tv_cleaned_size_info.setVisibility(View.VISIBLE);


        ObjectAnimator rotation1 = ObjectAnimator.ofFloat(iv_star1, "rotation", 0, 360);
        rotation1.setDuration(3000);
        rotation1.start();
        ObjectAnimator rotation2 = ObjectAnimator.ofFloat(iv_star2, "rotation", 0, 360);
        rotation2.setDuration(3000);
        rotation2.start();
        ObjectAnimator rotation3 = ObjectAnimator.ofFloat(iv_star3, "rotation", 0, 360);
        rotation3.setDuration(3000);
        rotation3.start();

        // The 40 here is in pixels, unlike the dp-converted offsets in showBroomView. The drift
        // starts from wherever the broom currently sits.
        ObjectAnimator rotation4 = ObjectAnimator.ofFloat(iv_complete_broom, "translationY", iv_complete_broom.getTranslationY(), iv_complete_broom.getTranslationY()-40);
        rotation4.setDuration(3000);
        rotation4.start();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha", 0, 1);
        alpha.setDuration(800);
        alpha.start();

        canExit = true;
        // The final view follows after the 3000 ms spin, unless the screen has been closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stop) {
                    return;
                }
                showFinishResultView();
            }
        }, 3000);
    }

    /**
     * Builds the final view: the suggestion list, the cleaned total and the multi-ad container. It
     * then requests a native ad and shows the interstitial.
     */
    private void showFinishResultView() {
        functional_List.setVisibility(View.VISIBLE);
        cpuCoolerAdapter = new CpuCoolerAdapter(this, 0);
        functional_List.setAdapter(cpuCoolerAdapter);
        String[] sizes = FormatUtils.formatBytesInByte2(totalSize).split("##");
        tv_clean_files_size.setText(sizes[0]);
        tv_clean_files_size_unit.setText(sizes[1]);

        // Switches from the single-ad slot to the multi-ad container for the final view.
        ll_more_ad_layout.setVisibility(View.VISIBLE);
        ll_single_ad_layout.setVisibility(View.GONE);

        rl_finish_result_layout.setVisibility(View.VISIBLE);
        rl_broom_layout.setVisibility(View.GONE);
        canExit = true;

        MobclickAgent.onEvent(mContext, getString(R.string.umeng_JunkClean_native__request_02));
        loadAdmobNativeAd(getString(R.string.admob_junk_clean_native_ad_id), new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded native ad is inflated into its own view and appended to adInfos as
                // type 1. The adapter then gets the whole accumulated list and is refreshed.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.admob_ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                AdInfo adInfo = new AdInfo();
                adInfo.adType = 1;
                adInfo.nativeView = adView;
                adInfos.add(adInfo);
                cpuCoolerAdapter.setAdInfos(adInfos);
                cpuCoolerAdapter.notifyDataSetChanged();
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("MC", "JunkCleanActivity onAdFailed" + errorCode);
                sendUmengAdResponseEvent(getString(R.string.umeng_JunkClean_native__response_02), Constants.AD_LOAD_FAILED, errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("MC", "JunkCleanActivity onAdLoaded");
                sendUmengAdResponseEvent(getString(R.string.umeng_JunkClean_native__response_02), Constants.AD_LOAD_SUCCESS, 0);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                MobclickAgent.onEvent(mContext, getString(R.string.umeng_JunkClean_native__impression_02));
            }
        });
        // Called right after the native request, with the interstitial requested back in
        // initAdView.
        showInterstitialAd(interstitialAd);
    }

    /**
     * Back is always consumed: it finishes the screen when canExit is set and is otherwise
     * ignored. Other keys go to the default handling.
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

    /**
     * Measures the hidden thumbnail folder under DCIM on each storage root. It adds one entry for
     * each root whose folder holds any bytes. Its share of the bar moves to 50, 150 and 200 as the
     * steps pass.
     */
    private class ScanThumbnailThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        /**
         * Set in the constructor when a second storage root path is found. The other storage
         * scanners use the same test.
         */
        private boolean hasSdcard2;

        public ScanThumbnailThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
        }

        @Override
        public void run() {
            thumbProgress = 50;
            mMainHandler.sendEmptyMessage(0);
            File thumb1 = new File(sdcard1, "/DCIM/.thumbnails/");
            if (thumb1.exists()) {
                long fileSize = getFileSize(thumb1);
                if (fileSize > 0) {
                    JunkInfo junkInfo = new JunkInfo();
                    junkInfo.size = fileSize;
                    junkInfo.path = thumb1.getAbsolutePath();
                    junkInfos.add(junkInfo);
                    allThumbSize += fileSize;
                    mMainHandler.sendEmptyMessage(1);
                }
            }
            // The first root is done, so the share is set to 150 before the second root is
            // checked.
            thumbProgress = 150;
            mMainHandler.sendEmptyMessage(0);
            if (hasSdcard2) {
                thumb1 = new File(sdcard2, "/DCIM/.thumbnails/");
                if (thumb1.exists()) {
                    long fileSize = getFileSize(thumb1);
                    if (fileSize > 0) {
                        JunkInfo junkInfo = new JunkInfo();
                        junkInfo.size = fileSize;
                        junkInfo.path = thumb1.getAbsolutePath();
                        junkInfos.add(junkInfo);
                        allThumbSize += fileSize;
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
            }
            thumbProgress = 200;
            mMainHandler.sendEmptyMessage(0);
            DLog.d(TAG, "缩略图扫描完毕");
            handler.sendEmptyMessage(0);
        }

        /**
         * Built when the thread object is created on the main thread, so it runs there and may
         * touch the adapter. run() posts to it once, at the end.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Once stop is set, the results are dropped and no further progress
                        // message is sent. The count of reports therefore never reaches five and
                        // cleanReady is not called from here.
                        if (stop) {
                            return;
                        }
                        // Row 3 is the thumbnail row.
                        JunkItem item = junkAdapter.getItem(3);
                        item.junkInfos.addAll(junkInfos);
                        item.size = allThumbSize;

                        junkAdapter.notifyDataSetChanged();
                        thumbProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };
    }

    /**
     * Groups running processes and running services by package, giving one process entry per
     * package sized by its proportional set size. Processes fill the first 100 of its share and
     * services the next 100.
     */
    private class ScanProcessThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        private ArrayList<Integer> runPids = new ArrayList<>();

        @Override
        public void run() {
            super.run();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            PackageManager pm = getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            // Returns at most 100 running services.
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(100);

            Map<String, JunkInfo> junks = new HashMap<>();
            // Packages of this app, packages on the ignore list and system apps that were never
            // updated are all left out of both passes.
            ArrayList<IgnoreInfo> ignoreList = IgnoreListUtils.getInstance().getIgnoreList(mContext);
            List<String> ignoreNames = new ArrayList<>();
            for (IgnoreInfo ignoreInfo : ignoreList) {
                ignoreNames.add(ignoreInfo.packageName);
            }
            int i = 0;
            // i counts every process, skipped or not, so progress follows the position in the
            // list.
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                i++;
                if (stop) {
                    break;
                }

                if (info.pkgList != null && info.pkgList.length > 0) {
                    // A process is grouped under the first package it lists.
                    String packageName = info.pkgList[0];
                    if (packageName.equals(getPackageName())) {
                        continue;
                    }
                    if (ignoreNames.contains(packageName)) {
                        continue;
                    }
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                        if (applicationInfo == null) {
                            continue;
                        }
                        // Skips system apps unless they were updated. A package that cannot be
                        // found by name is not skipped; the error is only printed.
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                                && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The pids recorded here let the service pass skip services that run in a
                    // process already counted.
                    if (!runPids.contains(info.pid)) {
                        runPids.add(info.pid);
                    }
                    JunkInfo junkInfo = junks.get(packageName);
                    if (junkInfo != null) {
                        // The total PSS is in kB, so 25,000 kB becomes 25,000,000 bytes.
                        int memUsage = getProcessMemUsage(am, info.pid) * 1000;// 转b
                        allProcessSize += memUsage;
                        junkInfo.size += memUsage;
                        junkInfo.pids.add(info.pid);
                    } else {
                        junkInfo = new JunkInfo();
                        junkInfo.isBoost = true;
                        junkInfo.size = getProcessMemUsage(am, info.pid) * 1000;// 转b
                        junkInfo.packageName = packageName;
                        junkInfo.pids.add(info.pid);
                        allProcessSize += junkInfo.size;
                        junks.put(packageName, junkInfo);
                    }
                    // The first pass fills 0 to 100; for example, the 3rd of 6 processes gives 50.
                    processProgress = i * 100 / infos.size();
                    mMainHandler.sendEmptyMessage(0);
                }
            }
            int j = 0;
            for (ActivityManager.RunningServiceInfo service : serviceInfos) {
                j++;
                String packageName = service.service.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    if (packageName.equals(getPackageName())) {
                        continue;
                    }
                    if (runPids.contains(service.pid)) {
                        continue;
                    }
                    if (ignoreNames.contains(packageName)) {
                        continue;
                    }
                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                        if (applicationInfo == null) {
                            continue;
                        }
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                                && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    runPids.add(service.pid);
                    JunkInfo junkInfo = junks.get(packageName);
                    if (junkInfo != null) {
                        int memUsage = getProcessMemUsage(am, service.pid) * 1000;// 转b
                        allProcessSize += memUsage;
                        junkInfo.size += memUsage;
                        junkInfo.pids.add(service.pid);
                    } else {
                        junkInfo = new JunkInfo();
                        junkInfo.isBoost = true;
                        junkInfo.size = getProcessMemUsage(am, service.pid) * 1000;// 转b
                        junkInfo.packageName = packageName;
                        junkInfo.pids.add(service.pid);
                        allProcessSize += junkInfo.size;
                        junks.put(packageName, junkInfo);
                    }
                    // The second pass fills 100..200 with its own count. For example, the 2nd of 4
                    // services gives 150.
                    processProgress = j * 100 / serviceInfos.size() + 100;
                    mMainHandler.sendEmptyMessage(0);
                }
            }
            // HashMap order is not defined, so the entries come out in no fixed order.
            Set<String> packageNames = junks.keySet();
            for (Object key : packageNames) {
                JunkInfo value = junks.get(key);
                junkInfos.add(value);
            }

            DLog.d(TAG, "进程扫描完毕");
            handler.sendEmptyMessage(0);
        }

        /**
         * Asks for the memory info of a single pid and returns its total PSS in kB.
         */
        private int getProcessMemUsage(ActivityManager am, int pid) {
            android.os.Debug.MemoryInfo[] processMemoryInfo = am.getProcessMemoryInfo(new int[]{pid});
            return processMemoryInfo[0].getTotalPss();
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (stop) {
                            return;
                        }
                        // Row 2 is the memory row.
                        JunkItem item = junkAdapter.getItem(2);
                        item.junkInfos.addAll(junkInfos);
                        item.size = allProcessSize;
                        junkAdapter.notifyDataSetChanged();
                        processProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };
    }

    /**
     * Checks each ad path from the database under each storage root and records every one that
     * holds bytes.
     */
    private class ScanAdThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;

        public ScanAdThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
        }

        @Override
        public void run() {
            ArrayList<PathModel> ads = CleanApplication.getInstance().getCleanDBUtils().getAds();
            // size is used as a divisor only inside the loop, so an empty list never divides by
            // zero.
            int size = ads.size();
            int i = 0;
            while (i < ads.size()) {
                if (stop) {
                    break;
                }
                PathModel adInfo = ads.get(i);
                i++;
                // For example, the 3rd of 12 paths gives 50.
                adsProgress = i * 200 / size;
                mMainHandler.sendEmptyMessage(0);
                String adPath;
                long fileSize;
                JunkInfo junkInfo;
                File ad1 = new File(sdcard1, adInfo.path);
                if (ad1.exists()) {
                    adPath = ad1.getAbsolutePath();
                    fileSize = getFileSize(new File(adPath));
                    if (fileSize > 0) {
                        junkInfo = new JunkInfo();
                        junkInfo.size = fileSize;
                        junkInfo.path = adPath;
                        junkInfos.add(junkInfo);
                        allAdsSize += fileSize;
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
                if (hasSdcard2) {
                    File ad2 = new File(sdcard2, adInfo.path);
                    if (ad2.exists()) {
                        adPath = ad2.getAbsolutePath();
                        fileSize = getFileSize(new File(adPath));
                        if (fileSize > 0) {
                            junkInfo = new JunkInfo();
                            junkInfo.size = fileSize;
                            junkInfo.path = adPath;
                            junkInfos.add(junkInfo);
                            allAdsSize += fileSize;
                            mMainHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }
            handler.sendEmptyMessage(0);
            DLog.d(TAG, "广告文件扫描完毕");
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (stop) {
                            return;
                        }
                        // Ad files share row 1 with the cache scan. The row's size is the sum of
                        // both totals, so whichever scan reports later shows the complete figure.
                        JunkItem item = junkAdapter.getItem(1);// index 1
                        item.junkInfos.addAll(junkInfos);
                        item.size = allCacheSize + allAdsSize;

                        junkAdapter.notifyDataSetChanged();
                        adsProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };
    }

    /**
     * For each installed package other than this app, sizes the cache paths the database lists for
     * it on each storage root. It then adds the cache figure the system reports. Packages are
     * queried one at a time, and each query finishes before the next package.
     */
    private class ScanCacheThread extends Thread {
        private List<JunkInfo> junkInfos = new ArrayList<>();
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;

        public ScanCacheThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
        }

        @Override
        public void run() {
            super.run();
            PackageManager pkManager = getPackageManager();
            String packName = "";
            long size = 0;
            // Flags of 0 ask for basic package information only.
            List<PackageInfo> packageInfos = pkManager.getInstalledPackages(0);
            int count = packageInfos.size();
            if (count == 0) {
                return;
            }
            Map<String, ArrayList<PathModel>> allCaches = CleanApplication.getInstance().getCleanDBUtils().getCaches();
            Map<String, ArrayList<PathModel>> caches = new ConcurrentHashMap<>();
            caches.putAll(allCaches);
            int i = 0;
            for (PackageInfo packageInfo : packageInfos) {
                i++;
                // Set before the stop check, but sent to the bar only when a user app or updated
                // system app is reached. For example, the 50th of 400 packages gives 25.
                cacheProgress = i * 200 / count;
                if (stop) {
                    break;
                }
                if (packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        if (appInfo.packageName.equals(getPackageName())) {
                            continue;
                        }
                        // Cache bytes are read for user apps and updated system apps. For any
                        // other package the name is empty, so no earlier package is read again.
                        packName = "";
                        if (appInfo.sourceDir != null
                                && ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                            mMainHandler.sendEmptyMessage(0);
                            packName = appInfo.packageName;
                            lock = true;
                        }

                        // Database paths are looked up for every package, system apps included.
                        ArrayList<PathModel> models = caches.get(appInfo.packageName);
                        if (models != null) {
                            for (PathModel pathModel : models) {
                                // Paths containing "<<<" are expanded into concrete paths by
                                // CleanDBUtils.regPath for each storage root. The matches for one
                                // root are summed into one entry.
                                if (pathModel.path.contains("<<<")) {
                                    ArrayList<String> paths = CleanDBUtils.regPath(sdcard1, pathModel.path);
                                    if (paths.size() > 0) {
                                        long cacheSize = getFileSize(paths);
                                        if (cacheSize > 0) {
                                            JunkInfo junkInfo = new JunkInfo();
                                            junkInfo.paths = paths;
                                            junkInfo.size = cacheSize;
                                            junkInfos.add(junkInfo);
                                            allCacheSize += cacheSize;
                                            mMainHandler.sendEmptyMessage(1);
                                        }
                                    }
                                    if (hasSdcard2) {
                                        paths = CleanDBUtils.regPath(sdcard2, pathModel.path);
                                        if (paths.size() > 0) {
                                            long cacheSize = getFileSize(paths);
                                            if (cacheSize > 0) {
                                                JunkInfo junkInfo = new JunkInfo();
                                                junkInfo.paths = paths;
                                                junkInfo.size = cacheSize;
                                                junkInfos.add(junkInfo);
                                                allCacheSize += cacheSize;
                                                mMainHandler.sendEmptyMessage(1);
                                            }
                                        }
                                    }
                                }
                                // Every model is also tried as a plain folder under each root,
                                // including those just expanded as patterns.
                                File cacheDir1 = new File(sdcard1, pathModel.path);
                                if (cacheDir1.exists()) {
                                    long fileSize = getFileSize(cacheDir1);
                                    if (fileSize > 0) {
                                        JunkInfo junkInfo = new JunkInfo();
                                        junkInfo.path = cacheDir1.getAbsolutePath();
                                        junkInfo.size = fileSize;
                                        junkInfos.add(junkInfo);
                                        allCacheSize += fileSize;
                                        mMainHandler.sendEmptyMessage(1);
                                    }
                                }
                                if (hasSdcard2) {
                                    File cacheDir2 = new File(sdcard2, pathModel.path);
                                    if (cacheDir2.exists()) {
                                        long fileSize = getFileSize(cacheDir2);
                                        if (fileSize > 0) {
                                            JunkInfo junkInfo = new JunkInfo();
                                            junkInfo.path = cacheDir2.getAbsolutePath();
                                            junkInfo.size = fileSize;
                                            junkInfos.add(junkInfo);
                                            allCacheSize += fileSize;
                                            mMainHandler.sendEmptyMessage(1);
                                        }
                                    }
                                }
                            }
                        }

                        try {
                            // On API 26 and later this sums the package's cache bytes over every
                            // storage volume with a readable UUID. Older releases call the hidden
                            // getPackageSizeInfo through reflection.
                            if (Build.VERSION.SDK_INT >= 26) {
                                StorageStatsManager mStorageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
                                StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                                List<StorageVolume> storageVolumes = mStorageManager.getStorageVolumes();
                                // This package's bytes only; the total is kept in allCacheSize.
                                size = 0;
                                for (StorageVolume storageVolume : storageVolumes) {
                                    String uuidStr = storageVolume.getUuid();
                                    // the primary volume has no uuid
                                    UUID uuid;
                                    try {
                                        uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                                    } catch (IllegalArgumentException e) {
                                        // A removable card's short id (such as 1A2B-3C4D) is no
                                        // UUID; such a card holds no app stats to read.
                                        continue;
                                    }
                                    // getUid returns -1 when the package name is not found.
                                    StorageStats storageStats = mStorageStatsManager.queryStatsForUid(uuid, getUid(mContext, packName));
                                    // Summed per volume: for example, 3 MB on the primary volume
                                    // plus 1 MB on another gives 4 MB for this package.
                                    size += storageStats.getCacheBytes();
                                }
                                allCacheSize += size;
                                lock = false;
                            } else {
                                // The stats arrive on a callback. The latch blocks this thread
                                // until the callback fires, so allCacheSize holds this package's
                                // figure before message 1 is sent and before the next package.
                                CountDownLatch latch = new CountDownLatch(1);
                                Method getPackageSizeInfo = pkManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                getPackageSizeInfo.invoke(pkManager, packName, new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

                                        if (pStats != null) {
                                            // Both internal and external cache count toward the
                                            // category.
                                            allCacheSize += pStats.cacheSize;
                                            allCacheSize += pStats.externalCacheSize;
                                        }
                                        latch.countDown();
                                        lock = false;
                                    }
                                });
                                latch.await();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            lock = false;
                        }
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
            }
            DLog.d(TAG, "缓存扫描完毕");
            handler.sendEmptyMessage(0);
        }

        private boolean lock;

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (stop) {
                            return;
                        }
                        // Shares row 1 with ScanAdThread. Both add their entries, and each sets
                        // the row's size to the two totals combined.
                        JunkItem item = junkAdapter.getItem(1);// index 1
                        item.junkInfos.addAll(junkInfos);
                        item.size = allCacheSize + allAdsSize;

                        junkAdapter.notifyDataSetChanged();
                        cacheProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };
    }

    /**
     * Finds leftover files. It takes the paths the database lists, keeps only those not claimed by
     * any installed package, resolves each on the first storage root that has it, and counts each
     * absolute path once.
     */
    private class ScanJunkThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        private PackageManager pm;
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;

        public ScanJunkThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
            pm = getPackageManager();
        }

        @Override
        public void run() {
            Map<String, ArrayList<PathModel>> allJunks = CleanApplication.getInstance().getCleanDBUtils().getJunks();
            Map<String, ArrayList<PathModel>> junks = new ConcurrentHashMap<>();
            junks.putAll(allJunks);
            // Holds every database path that belongs to an installed package. A path found here is
            // treated as in use, even when another key also lists it.
            ArrayList<String> installPathList = new ArrayList<>();
            // Holds the absolute paths already counted, so two keys listing the same folder add
            // its size only once.
            ArrayList<String> countedPathList = new ArrayList<>();
            Set<String> keys = junks.keySet();
            int count = keys.size();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                ArrayList<PathModel> pathModels = junks.get(info.packageName);
                if (pathModels != null && pathModels.size() > 0) {
                    for (PathModel model : pathModels) {
                        installPathList.add(model.path);
                    }
                }
            }
            int i = 0;
            for (String key : keys) {
                if (stop) {
                    break;
                }
                i++;
                ArrayList<PathModel> pathModels = junks.get(key);
                // For example, the 5th of 20 keys gives 50.
                junkProgress = i * 200 / count;
                mMainHandler.sendEmptyMessage(0);
                // This stop check ends a key's paths early, and the outer check then ends the
                // loop.
                for (int j = 0; j < pathModels.size(); j++) {
                    if (stop) {
                        break;
                    }
                    PathModel pathModel = pathModels.get(j);
                    if (!installPathList.contains(pathModel.path)) {
                        String absolutePath = "";
                        // The first root wins; the second root is checked only when the first has
                        // no such path.
                        if (new File(sdcard1, pathModel.path).exists()) {
                            absolutePath = new File(sdcard1, pathModel.path).getAbsolutePath();
                        } else if (hasSdcard2) {
                            if (new File(sdcard2, pathModel.path).exists()) {
                                absolutePath = new File(sdcard2, pathModel.path).getAbsolutePath();
                            }
                        }
                        long fileSize = 0;
                        if (!countedPathList.contains(absolutePath)) {
                            fileSize = getFileSize(new File(absolutePath));
                            if (fileSize > 0) {
                                countedPathList.add(absolutePath);
                                JunkInfo junkInfo = new JunkInfo();
                                junkInfo.size = fileSize;
                                junkInfo.path = absolutePath;
                                junkInfos.add(junkInfo);
                                allJunkSize += fileSize;
                                mMainHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }
            handler.sendEmptyMessage(0);
            DLog.d(TAG, "残留文件扫描完毕");
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (stop) {
                            return;
                        }
                        JunkItem item = junkAdapter.getItem(0);
                        // Unlike the other handlers, this one sets the row's list to the scanner's
                        // own list instead of adding to it.
                        item.junkInfos = junkInfos;
                        item.size = allJunkSize;

                        junkAdapter.notifyDataSetChanged();
                        junkProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };
    }

    /**
     * Looks up the package's uid for the storage stats query. It returns -1 when the package is
     * not found.
     */
    public int getUid(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sums getFileSize over each path. An empty list gives 0.
     */
    public long getFileSize(ArrayList<String> paths) {
        long totalSize = 0;
        for (String path : paths) {
            totalSize = totalSize + getFileSize(new File(path));
        }
        return totalSize;
    }

    /**
     * Computes size recursively: a file gives its length, and a folder gives the sum of everything
     * below it. A missing path, or a folder that cannot be listed, counts as 0.
     */
    public long getFileSize(File f) {
        long size = 0;
        if (f.exists() && f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {

                        }
                        size = size + getFileSize(files[i]);
                    }
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen's resume, and in onPause its pause, to the analytics agent as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the scanners, their handlers and the clean steps, so a closed screen neither
        // goes on to clean nor touches its views.
        stop = true;
    }


    /**
     * Supplies the circle's label, but returns empty text for every value, so no number is drawn.
     */
    private static final class MyProgressFormatter implements CircleProgressBar.ProgressFormatter {
        private static final String DEFAULT_PATTERN = "%s";

        @Override
        public CharSequence format(int progress, int max) {
            return "";
        }
    }

    /**
     * Backs the category list on the scan screen with the four fixed JunkItem rows. Each row view
     * shows its category's name and formatted size.
     */
    private class JunkAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<JunkItem> junkItems;
        private Context mContext;

        public JunkAdapter(Context mContext, List<JunkItem> junkItems) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
            this.junkItems = junkItems;
        }

        @Override
        public int getCount() {
            return junkItems.size();
        }

        /**
         * Flattens every row's entries, in row order, into a new list that cleanJunk works
         * through.
         */
        public List<JunkInfo> getAllJunkInfos() {
            List<JunkInfo> junkInfos = new ArrayList<>();
            for (int i = 0; i < junkItems.size(); i++) {
                JunkItem item = junkItems.get(i);
                junkInfos.addAll(item.junkInfos);
            }
            return junkInfos;
        }

        @Override
        public JunkItem getItem(int i) {
            return junkItems.get(i);
        }

        /**
         * Returns the backing list itself. cleanJunk uses its size to walk the visible rows.
         */
        public List<JunkItem> getList() {
            return junkItems;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            Holder holder;
            // Row views are recycled: a new view is inflated only when none is passed in, and its
            // two text views are kept in a Holder tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_junk_item, null);
                holder = new Holder();
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            JunkItem item = getItem(i);
            holder.tv_title.setText(item.name);
            holder.tv_size.setText(FormatUtils.formatBytesInByte(item.size));
            return view;
        }

        private class Holder {
            private TextView tv_size;
            private TextView tv_title;
        }
    }
}
