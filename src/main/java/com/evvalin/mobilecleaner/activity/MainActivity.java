/*
 * Splash screen that starts background services, requests native ads and then opens HomeActivity.
 * onCreate starts the services, requests the AdMob ad and posts a five-second timeout, while
 * initView requests an InMobi ad. The AdMob callbacks, the InMobi failure callback, the timeout
 * and onRestart all call jump(), which the hasPaused flag guards so that repeated calls return at
 * once. onStop cancels the timeout and sets the flag, and onRestart clears it and calls jump
 * again.
 */
package com.evvalin.mobilecleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseFragmentActivity;
import com.evvalin.mobilecleaner.service.ResidentNotifyService;
import com.evvalin.mobilecleaner.service.ScreenLockService;
import com.evvalin.mobilecleaner.utils.AppListUtils;
import com.evvalin.mobilecleaner.utils.BoostUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.ScreenLockUtils;
import com.google.android.gms.ads.AdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.validators.IntegrationValidator;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

    /**
     * The what value of the timeout message; onStop removes it again.
     */
    private static final int MSG_AD_TIMEOUT = 1001;
    /**
     * Five seconds, in milliseconds.
     */
    private static final int AD_TIMEOUT = 5 * 1000;


    /**
     * Runs after AD_TIMEOUT but only jumps while this window has focus; otherwise the timeout does
     * nothing, and navigation waits for an ad callback or onRestart.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (MainActivity.this.hasWindowFocus()) {
                jump();
            }
            return false;

        }
    });

    private final List<InMobiNative> mNativeAds = new ArrayList<>();
    private boolean hasPaused = false;  //为true时jump()不再跳转
    private long startTime;

    @Override
    public void initView() {
        MobclickAgent.onEvent(mContext, getString(R.string.umeng_kaiping_request_02));
        // A successful InMobi load only reports the event; only a failure leads on to
        // HomeActivity.
        loadInmobiNativeAd(MainActivity.this, 1587018503151L, new NativeAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                super.onAdLoadSucceeded(inMobiNative);
                sendUmengAdResponseEvent(getString(R.string.umeng_kaiping_response_02), Constants.AD_LOAD_SUCCESS, "0");
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
                sendUmengAdResponseEvent(getString(R.string.umeng_kaiping_response_02), Constants.AD_LOAD_FAILED, inMobiAdRequestStatus.getMessage());
                jump();
            }

            @Override
            public void onAdImpressed(InMobiNative inMobiNative) {
                super.onAdImpressed(inMobiNative);
                MobclickAgent.onEvent(mContext, getString(R.string.umeng_kaiping_impression_02));
            }
        });

        DLog.d(TAG, "-------initView------");
    }


    @Override
    public void onStart() {
        super.onStart();

        // Branch init
        IntegrationValidator.validate(this);
        // The Branch session starts with the launch intent's data URI, or with null when there is
        // no intent.
        Branch.sessionBuilder(this).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        BoostUtils.initIgnoreList(mContext);
        startService(new Intent(mContext, ResidentNotifyService.class));
        if (ScreenLockUtils.isScreenLockEnable(mContext))
            startService(new Intent(mContext, ScreenLockService.class));
        // Writes add_shortcut only once; later launches find it true and skip the write.
        if (!ConfigUtils.getBoolean(mContext, "add_shortcut")) {
            ConfigUtils.setBoolean(mContext, "add_shortcut", true);
        }
        AppListUtils.initApps(mContext);
        UMConfigure.setLogEnabled(true);
        startTime = System.currentTimeMillis();
        loadAd();
        // Without an ad answer the splash moves on after AD_TIMEOUT.
        timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
    }


    /**
     * Sets hasPaused before starting HomeActivity, so any later call from a callback or the
     * timeout returns at once until onRestart clears the flag. The splash finishes 1000 ms later
     * through a handler on this thread.
     */
    private void jump() {
        if (hasPaused)
            return;

        hasPaused = true;

        startActivity(new Intent(this, HomeActivity.class));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    private void loadAd() {
        MobclickAgent.onEvent(mContext, getString(R.string.umeng_kaiping_request_02));
        // These AdMob callbacks go through jump(), so HomeActivity opens only once.
        loadAdmobNativeAd(getString(R.string.admob_test_native_ad_id), new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                sendUmengAdResponseEvent(getString(R.string.umeng_kaiping_response_02), Constants.AD_LOAD_SUCCESS, "0");
                jump();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(MainActivity.this, "Failed to load native ad: " + errorCode, Toast.LENGTH_SHORT).show();
                sendUmengAdResponseEvent(getString(R.string.umeng_kaiping_response_02), Constants.AD_LOAD_FAILED, String.valueOf(errorCode));
                // Continue to the next Activity.
                jump();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                jump();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                MobclickAgent.onEvent(mContext, getString(R.string.umeng_kaiping_impression_02));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DLog.d(TAG, "-------onDestroy------");
    }

    public Branch.BranchUniversalReferralInitListener branchReferralInitListener = new Branch.BranchUniversalReferralInitListener() {
        @Override
        public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
            if (branchUniversalObject != null && linkProperties != null) {
                //check for forced web only flag and referral code
                if (!TextUtils.isEmpty(linkProperties.getControlParams().get("$web_only")) && !TextUtils.isEmpty(linkProperties.getControlParams().get("$3p"))) {
                    String uri = linkProperties.getControlParams().get("$web_only");
                    String util_id = linkProperties.getControlParams().get("$3p");
                    if (!TextUtils.isEmpty(uri)) {
                        TextUtils.isEmpty(util_id);
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and Home key events are reported as handled, so Back does not close the splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DLog.d(TAG, "-------onPause------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.d(TAG, "-------onResume------");
    }

    @Override
    protected void onStop() {
        // Cancelling the pending timeout and setting hasPaused stops a stopped splash from opening
        // HomeActivity.
        timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
        hasPaused = true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return, the guard is cleared and jump runs at once, without waiting for an ad.
        hasPaused = false;
        jump();
    }
}
