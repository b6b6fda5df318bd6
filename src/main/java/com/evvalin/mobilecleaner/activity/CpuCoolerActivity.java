/*
 * Runs a CPU cooling screen: a spinning circle and a falling temperature readout, then a snow
 * animation, a result list with native ads, and an interstitial ad. initView picks the path: if
 * the last finished scan is at least two minutes old, rotate spins for 5000 ms while TimeCount
 * updates the reading. Otherwise it jumps straight to the result layout. Either path runs
 * showSnowView, which chains to showCleanedInfoView and then, after a delay, to
 * showFinishResultView. The stop flag set in onDestroy cuts the chain short once the screen is
 * gone.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.CpuCoolerAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.model.AdInfo;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.BoostUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.DPUtils;
import com.evvalin.mobilecleaner.utils.TempUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Screen shown after rotate or the recent-scan shortcut; fields hold the views the animation chain
 * moves and the ad state it fills in.
 */
public class CpuCoolerActivity extends BaseActivity {

    private LinearLayout ad_list_view;
    private CpuCoolerAdapter mCpuCoolerAdapter;
    private View rl_finish_result_layout;
    private View ll_more_ad_layout, ll_single_ad_layout;

    private View ll_result_layout, rl_scan_layout;

    private ImageView cooler_circle;
    private TextView temperature;
    private InterstitialAd interstitialAd;
    private boolean canExit = true;
    /**
     * Loaded native ads in arrival order; each successful load in showFinishResultView appends one
     * and hands the whole list to the adapter again.
     */
    private List<AdInfo> adInfos = new ArrayList<AdInfo>();
    /**
     * stop is set in onDestroy, so a scan animation or a result step that comes due after the
     * screen is gone does nothing.
     */
    private boolean stop, adError, adAlready, imageDownloaded;
    private ListView functional_List;
    private View tv_cleaned_size_info;
    private CpuCoolerAdapter cpuCoolerAdapter;
    /**
     * Base temperature picked in rotate, between 50 and 64; TimeCount adds the seconds left to it.
     */
    private int number;
    private TimeCount time;
    private AnimatorSet rotateSet;
    /**
     * Created in initView before rotate reads it, so rotate must not run earlier.
     */
    private Random random;
    private ImageView iv_snow1, iv_snow2, iv_snow3, iv_complete_snow;
    private View rl_snow_layout;
    /**
     * Set from the launching intent; read in onDestroy to decide whether to open the home screen.
     */
    private boolean from_notify;

    @Override
    public void initView() {
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        rl_scan_layout = findViewById(R.id.rl_scan_layout);
        cooler_circle = (ImageView) findViewById(R.id.cooler_circle);
        temperature = (TextView) findViewById(R.id.degree);
        iv_snow1 = (ImageView) findViewById(R.id.iv_snow1);
        iv_snow2 = (ImageView) findViewById(R.id.iv_snow2);
        iv_snow3 = (ImageView) findViewById(R.id.iv_snow3);
        iv_complete_snow = (ImageView) findViewById(R.id.iv_complete_snow);

        // Result views must be found before the branch below, since the shortcut path shows
        // ll_result_layout and starts the snow at once.
        initResultView();
        // The interstitial is requested here so that it has the whole animation to load before
        // showFinishResultView shows it: 5000 + 800 + 2000 = 7800 ms on the scan path, 800 + 2000
        // = 2800 ms on the shortcut path.
        initAdView();

        // 5000 ms with 1000 ms ticks matches the 5000 ms rotation in rotate, so the countdown and
        // the spin end together.
        time = new TimeCount(5000, 1000);
        random = new Random();
        // This is the time of the last completed scan, written in rotate when the rotation ends.
        long cooled_millis = ConfigUtils.getLong(mContext, "cpu_cooler");
        // 1000 * 60 * 2 = 120000 ms. For example, a scan finished 90 s ago takes the else branch
        // and shows the result without spinning.
        if (System.currentTimeMillis() - cooled_millis >= 1000 * 60 * 2) {
            // With kill false this only measures (nothing is killed, the result is unused). It runs
            // on a worker thread so the animation on the UI thread is not held up.
            new Thread(new Runnable() {
                public void run() {
                    BoostUtils.phoneBoost(mContext, false);
                }
            }).start();
            rotate();
        } else {
            rl_scan_layout.setVisibility(View.GONE);
            ll_result_layout.setVisibility(View.VISIBLE);
            showSnowView();
        }

        // The list is only filled later by showFinishResultView; it is made non-focusable here.
        functional_List = (ListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);
        // Started on both paths; on the scan path it is cancelled when the rotation ends.
        time.start();

    }


    public void onClick() {

    }

    /**
     * Finds the ad layouts used by showFinishResultView and starts the interstitial request,
     * sending an analytics event for the request, its result and its impression.
     */
    private void initAdView() {
        rl_finish_result_layout = findViewById(R.id.rl_finish_result_layout);
        ll_more_ad_layout = findViewById(R.id.ll_more_ad_layout);
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);
        //插屏广告申请
        MobclickAgent.onEvent(mContext, getString(R.string.umeng_CPUCooler_chaping_request_02));
        // The returned ad object is kept so showFinishResultView can show it later; the listener
        // only reports load success, failure code and impression.
        interstitialAd = loadAdmobInterstitialAd(getString(R.string.admob_cpu_cooler_interstitial_ad_id), new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TA", "Showing Interstitial Ad....");
                sendUmengAdResponseEvent(getString(R.string.umeng_CPUCooler_chaping_response_02), Constants.AD_LOAD_SUCCESS, 0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TA", "Interstitial Ad errorCode >>>>>>>>>>>>>> " + errorCode);
                sendUmengAdResponseEvent(getString(R.string.umeng_CPUCooler_chaping_response_02), Constants.AD_LOAD_FAILED, errorCode);
            }

            @Override
            public void onAdImpression() {
                MobclickAgent.onEvent(mContext, getString(R.string.umeng_CPUCooler_chaping_impression_02));
            }
        });

    }



    /**
     * Finds the result and snow views; several were already found in initView, and finding them
     * again leaves the same references.
     */
    private void initResultView() {
        ll_result_layout = findViewById(R.id.ll_result_layout);
        rl_snow_layout = findViewById(R.id.rl_snow_layout);
        iv_complete_snow = (ImageView) findViewById(R.id.iv_complete_snow);
        iv_snow1 = (ImageView) findViewById(R.id.iv_snow1);
        iv_snow2 = (ImageView) findViewById(R.id.iv_snow2);
        iv_snow3 = (ImageView) findViewById(R.id.iv_snow3);
        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
    }


    /**
     * Countdown that refreshes the temperature text once a second during the scan; it needs number
     * to be set by rotate first.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows number plus the whole seconds left, so the reading drops toward number. For
            // example, number 57 with 3400 ms left gives 60℃, shown in the stored unit.
            temperature.setText(TempUtils.showTemp(mContext, number + millisUntilFinished / 1000));
        }

    }

    /**
     * Picks the base temperature and spins the cooler circle 5000 degrees in 5000 ms, about 13.9
     * turns. When the spin ends it records the scan time and moves on to the result.
     */
    private void rotate() {
        // nextInt(15) gives 0 to 14, so number falls in 50 to 64.
        number = 50 + random.nextInt(15);
        temperature.setText(TempUtils.showTemp(mContext, number));
        ObjectAnimator animator = ObjectAnimator.ofFloat(cooler_circle,
                "rotation", 0f, 5000f);
        AnimatorSet animatorSet = new AnimatorSet();
        // Kept so onDestroy can cancel the spin.
        rotateSet = animatorSet;
        animatorSet.play(animator);
        animatorSet.setDuration(5000);
        animatorSet.start();
        // The listener is added after start; the end callback still arrives because it comes only
        // when the 5000 ms run finishes or is cancelled.
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Cancelling the animation in onDestroy also ends it, and this callback then runs;
            // stop is set before that cancel, so nothing is written or shown.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stop) {
                    // Storing the time here, only on a full spin, is what lets initView skip the
                    // scan for the next two minutes.
                    ConfigUtils.setLong(mContext,"cpu_cooler",System.currentTimeMillis());
                    rl_scan_layout.setVisibility(View.GONE);
                    ll_result_layout.setVisibility(View.VISIBLE);
                    showSnowView();
                    // Stops the ticks so the readout keeps its last value. onFinish is empty, so
                    // the call after it changes nothing.
                    time.cancel();
                    time.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }


    /**
     * Second stage of the result animation, run when the snow-in animation ends. It turns the
     * three small flakes once in 3000 ms, lifts the big flake 40 px from where it is, and fades in
     * the cleaned text in 800 ms.
     */
    private void showCleanedInfoView() {
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        ObjectAnimator moveIn_iv_snow1 = ObjectAnimator.ofFloat(iv_snow1, "rotation", 0f,
                360f);
        moveIn_iv_snow1.setDuration(3000);
        moveIn_iv_snow1.start();

        ObjectAnimator moveIn_iv_snow2 = ObjectAnimator.ofFloat(iv_snow2, "rotation", 0f,
                360f);
        moveIn_iv_snow2.setDuration(3000);
        moveIn_iv_snow2.start();

        ObjectAnimator moveIn_iv_snow3 = ObjectAnimator.ofFloat(iv_snow3, "rotation", 0f,
                360f);
        moveIn_iv_snow3.setDuration(3000);
        moveIn_iv_snow3.start();

        ObjectAnimator moveIn_iv_complete_snow = ObjectAnimator.ofFloat(iv_complete_snow,
                "translationY", iv_complete_snow.getTranslationY(), iv_complete_snow.getTranslationY() - 40f);
        moveIn_iv_complete_snow.setDuration(3000);
        moveIn_iv_complete_snow.start();

        ObjectAnimator  moveIn_tv_cleaned_size_info = ObjectAnimator.ofFloat(tv_cleaned_size_info,
                "alpha", 0.0f, 1f);
        moveIn_tv_cleaned_size_info.setDuration(800);
        moveIn_tv_cleaned_size_info.start();

        // Fires after 2000 ms, before the 3000 ms animations end, so the result list appears while
        // the snow is still moving. Once the screen is closed it does nothing.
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
     * 显示清理完成结果
     */
    private void showFinishResultView() {
        // Builds the result list and swaps the snow area for the finish layout, then requests a
        // native ad and shows the stored interstitial.
        functional_List.setVisibility(View.VISIBLE);
        cpuCoolerAdapter = new CpuCoolerAdapter(this, 2);
        functional_List.setAdapter(cpuCoolerAdapter);

        ll_more_ad_layout.setVisibility(View.VISIBLE);
        ll_single_ad_layout.setVisibility(View.GONE);
        rl_finish_result_layout.setVisibility(View.VISIBLE);
        rl_snow_layout.setVisibility(View.GONE);
        // The back key in onKeyDown closes the screen only while this flag is true.
        canExit = true;
        //原生广告申请
        MobclickAgent.onEvent(mContext, getString(R.string.umeng_CPUCooler_native_request_02));
        // Each loaded native ad is inflated into the unified layout, filled in, wrapped as an
        // AdInfo of type 1 and appended to adInfos, and then the adapter is redrawn with the full
        // list.
        loadAdmobNativeAd(getString(R.string.admob_cpu_cooler_native_ad_id), new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.admob_ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                AdInfo info = new AdInfo();
                info.adType = 1;
                info.nativeView = adView;
                adInfos.add(info);
                cpuCoolerAdapter.setAdInfos(adInfos);
                cpuCoolerAdapter.notifyDataSetChanged();
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("MC", "onAdFailed" + errorCode);
                sendUmengAdResponseEvent(getString(R.string.umeng_CPUCooler_native_response_02), Constants.AD_LOAD_FAILED, errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                sendUmengAdResponseEvent(getString(R.string.umeng_CPUCooler_native_response_02), Constants.AD_LOAD_SUCCESS, 0);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                MobclickAgent.onEvent(mContext, getString(R.string.umeng_CPUCooler_native_impression_02));
            }
        });
        // Runs right after the native request is sent, without waiting for it, using the
        // interstitial requested in initAdView.
        showInterstitialAd(interstitialAd);
    }

    /**
     * 显示雪花效果
     */
    private void showSnowView() {
        // The flakes are made visible first so their fade-in can be seen; the big flake rises from
        // 150 dp below and the three small ones drop from 50 dp above, all in 800 ms.
        iv_complete_snow.setVisibility(View.VISIBLE);
        iv_snow1.setVisibility(View.VISIBLE);
        iv_snow2.setVisibility(View.VISIBLE);
        iv_snow3.setVisibility(View.VISIBLE);

        ObjectAnimator moveIn_iv_complete_snow = ObjectAnimator.ofFloat(iv_complete_snow, "translationY", DPUtils.dip2px(mContext, 150f), 0f);
        moveIn_iv_complete_snow.setDuration(800);
        ObjectAnimator iv_complete_snow_alpha = ObjectAnimator.ofFloat(iv_complete_snow, "alpha", 0.0f, 1f);
        iv_complete_snow_alpha.setDuration(800);

        AnimatorSet moveSet_iv_complete_snow = new AnimatorSet();
        moveSet_iv_complete_snow.playTogether(moveIn_iv_complete_snow, iv_complete_snow_alpha);
        moveSet_iv_complete_snow.start();

        ObjectAnimator moveIn_iv_snow1 = ObjectAnimator.ofFloat(iv_snow1, "translationY", -DPUtils.dip2px(mContext, 50f), 0f);
        moveIn_iv_snow1.setDuration(800);
        ObjectAnimator iv_snow1_alpha = ObjectAnimator.ofFloat(iv_snow1, "alpha", 0.0f, 1f);
        iv_snow1_alpha.setDuration(800);

        AnimatorSet moveSet_iv_snow1 = new AnimatorSet();
        moveSet_iv_snow1.playTogether(moveIn_iv_snow1, iv_snow1_alpha);
        moveSet_iv_snow1.start();

        ObjectAnimator moveIn_iv_snow2 = ObjectAnimator.ofFloat(iv_snow2, "translationY", -DPUtils.dip2px(mContext, 50f), 0f);
        moveIn_iv_snow2.setDuration(800);
        ObjectAnimator iv_snow2_alpha = ObjectAnimator.ofFloat(iv_snow2, "alpha", 0.0f, 1f);
        iv_snow2_alpha.setDuration(800);

        AnimatorSet moveSet_iv_snow2 = new AnimatorSet();
        moveSet_iv_snow2.playTogether(moveIn_iv_snow2, iv_snow2_alpha);
        moveSet_iv_snow2.start();

        ObjectAnimator moveIn_iv_snow3 = ObjectAnimator.ofFloat(iv_snow3, "translationY", -DPUtils.dip2px(mContext, 50f), 0f);
        moveIn_iv_snow3.setDuration(800);
        ObjectAnimator iv_snow3_alpha = ObjectAnimator.ofFloat(iv_snow3, "alpha", 0.0f, 1f);
        iv_snow3_alpha.setDuration(800);

        AnimatorSet moveSet_iv_snow3 = new AnimatorSet();
        moveSet_iv_snow3.playTogether(moveIn_iv_snow3, iv_snow3_alpha);
        // Only the third flake's set has a listener. All four sets last 800 ms and start together,
        // so its end marks the end of the whole stage and starts showCleanedInfoView.
        moveSet_iv_snow3.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCleanedInfoView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });
        moveSet_iv_snow3.start();

    }

    /**
     * The layout is set here, before the base class can find views in it; the title comes from a
     * string resource.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        BannerUtils.setTitle(mActivity, R.string.cpu_title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked by the rotation end listener in rotate and by the delayed result step.
        stop = true;
        // The countdown and the spin end here, so they no longer hold this screen.
        time.cancel();
        if (rotateSet != null) {
            rotateSet.cancel();
        }
        if(from_notify) {
            // A screen opened from the notification has no home screen under it, so one is opened
            // as this one closes.
            startActivity(HomeActivity.class);
        }
    }

    /**
     * The back key is always consumed here; it closes the screen only when canExit is true. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finish();
                }
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
