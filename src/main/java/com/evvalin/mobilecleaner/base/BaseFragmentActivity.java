/*
 * Base for the app's activities. On create, each activity registers with the application's task
 * manager; on destroy, it unregisters and destroys the native ads it loaded. setContentView is
 * overridden to call the subclass's initView right after the layout is set, so initView can find
 * its views. Resume and pause are reported to MobclickAgent, and ad responses can be logged as its
 * events. Helpers load InMobi and Google Mobile Ads native ads, and the instances are kept here
 * until onDestroy.
 */
package com.evvalin.mobilecleaner.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Static, so it is shared by all subclasses and holds the simple class name of the most
     * recently created activity, not of each one.
     */
    public static String TAG = "";
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mContext = this;
        mActivity = this;
        CleanApplication.getInstance().getTaskManager().addTask(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CleanApplication.getInstance().getTaskManager().removeTask(this);
        // Destroys the latest Google ad and every InMobi ad loaded through the helpers below.
        // Earlier Google ads were already destroyed when they were replaced.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        for (InMobiNative nativeAd : inmobiNativeAds) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// 友盟统计
    }

    @Override
    protected void onResume() {
        // Paired with the report in onPause, so each visit has a matching start and end.
        super.onResume();
        MobclickAgent.onResume(this);// 友盟统计
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initView runs on every call, after the layout is in place; a subclass that calls
        // setContentView twice runs initView twice.
        initView();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void startActivity(Class c) {
        Intent intent = new Intent(mContext, c);
        startActivity(intent);
    }

    /**
     * flag is added to the intent's existing flags, for example Intent.FLAG_ACTIVITY_CLEAR_TOP,
     * before it starts through the single-intent overload.
     */
    public void startActivity(Class c, int flag) {
        Intent intent = new Intent(mContext, c);
        intent.addFlags(flag);
        startActivity(intent);
    }

    /**
     * Loading starts at once, and the ad is kept in inmobiNativeAds so the instance stays
     * referenced by this activity until onDestroy destroys it.
     */
    protected InMobiNative loadInmobiNativeAd(Context context, final long placementId, NativeAdEventListener nativeAdEventListener) {
        final InMobiNative nativeAd = new InMobiNative(context, placementId, nativeAdEventListener);
        nativeAd.load();
        inmobiNativeAds.add(nativeAd);
        return nativeAd;
    }

    /**
     * Logs one ad response under umengEventId, with type "response", the given status and the
     * given error text.
     */
    protected void sendUmengAdResponseEvent(String umengEventId, int status, String errorCodeMsg) {
        // 加入一些额外信息, 比如对应的 ErrorCode 等
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("type", "response");
        extras.put("status", String.valueOf(status));
        extras.put("errorCode", errorCodeMsg);

        // 记录广告填充或者未填充事件, 每种广告类型设定一个eventId
        MobclickAgent.onEvent(mContext, umengEventId, extras);
    }

    /**
     * Every ad added here stays referenced until onDestroy destroys it.
     */
    private final List<InMobiNative> inmobiNativeAds = new ArrayList<>();
    /**
     * Only the latest loaded ad; each new load destroys the one before.
     */
    protected UnifiedNativeAd admobNativeAd;

    /**
     * Shows the loaded ad in the view with id my_template, so the current layout must contain a
     * TemplateView with that id.
     */
    protected void loadAdmobNativeAd(String adUnitId, AdListener adListener) {
        loadAdmobNativeAd(adUnitId, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }
                admobNativeAd = unifiedNativeAd;

                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(getResources().getColor(R.color.white))).build();

                TemplateView template = findViewById(R.id.my_template);
                template.setStyles(styles);
                template.setNativeAd(unifiedNativeAd);
            }
        }, adListener);
    }

    /**
     * The loaded ad goes to onLoadedListener, which places it.
     */
    protected void loadAdmobNativeAd(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoadedListener, AdListener adListener) {
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        builder.forUnifiedNativeAd(onLoadedListener);

        // Video in the ad starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        // adListener receives load failures and other ad events, while onLoadedListener receives
        // the ad itself; the request is a default AdRequest.
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }
}
