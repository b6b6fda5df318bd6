/*
 * Runs the app's home screen: a free-memory gauge with a rocket boost button, a side drawer menu,
 * bottom tabs that open the cleaning screens, and the startup account and settings calls. On
 * create it asks for any missing permissions, registers or looks up the user, and fetches
 * settings, while initView, an override from the base class, wires up the views. The gauge runs as
 * a chain of callbacks. initBoostView measures free memory and counts down to it,
 * startFaceViewAnim shows a rating face, showRocketAnim shows the rocket, and a rocket tap runs
 * clickRocket's boost before opening PhoneBoostActivity. ramProgress is shared across all of these
 * steps and is written from both worker threads and the UI thread.
 */
package com.evvalin.mobilecleaner.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import at.grabner.circleprogress.CircleProgressView;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.action.ActionItem;
import com.evvalin.mobilecleaner.action.QuickAction;
import com.evvalin.mobilecleaner.base.BaseFragmentActivity;
import com.evvalin.mobilecleaner.dialog.ScreenLockDialog;
import com.evvalin.mobilecleaner.model.User;
import com.evvalin.mobilecleaner.network.RegisterAction;
import com.evvalin.mobilecleaner.network.RequestCallback;
import com.evvalin.mobilecleaner.network.Response;
import com.evvalin.mobilecleaner.network.SettingsAction;
import com.evvalin.mobilecleaner.network.UserInfoAction;
import com.evvalin.mobilecleaner.permissions.PermissionsManager;
import com.evvalin.mobilecleaner.permissions.PermissionsResultAction;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.BoostUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.Constants;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.DPUtils;
import com.evvalin.mobilecleaner.widget.BoostProgressView;
import com.evvalin.mobilecleaner.widget.MToast;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout ll_junk, ll_boost, ll_cpu, ll_manager;
    private View ll_bottom_tab;

    private DrawerLayout drawer_layout;
    private LinearLayout left_drawer;

    private LinearLayout menu_Device_Info, menu_Setting, menu_Rate_Us, menu_Feedback, menu_Files;
    private RelativeLayout rl_boost_layout;
    /**
     * Time of the last back press that only showed the exit toast. onKeyDown compares the next
     * press against it.
     */
    private long firstExitTime = 0;
    /**
     * Set by the first back press. It is never cleared, so after that the 3000 ms window in
     * onKeyDown alone decides whether the app exits.
     */
    private boolean mDoubleClickExit = false;
    private QuickAction mQuickAction;
    private TextView glod_box;
    /**
     * Kept so that showBox can cancel a shake that is still running before it starts a new one.
     */
    private ObjectAnimator boxObjectAnimator;
    /**
     * Any message, whatever its what value, reruns showBox. showBox sends message 1 here one
     * second after each shake ends, so once the box has started it keeps shaking in a loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showBox();
        }
    };

    private LinearLayout ll_devide;
    private View rl_rocket_layout;
    private ImageView iv_boost;
    private TextView tv_progress;
    private LinearLayout ll_face_layout;
    private ImageView iv_face;
    private TextView tv_faceName;
    private ImageView iv_boost_bg, image_advert;
    private ImageView notification_icon;
    private CircleProgressView circleProgressView;
    private BoostProgressView boostProgressView;
    private int ramProgress; // 可用内存百分比
    private long boostSize; // bytes the last rocket boost freed, handed on as totalSize

    private LinearLayout menu_Notification_Clean;

    /**
     * Decides whether the screen has on-screen navigation keys. It starts from the framework's
     * config_showNavigationBar bool resource, then lets the qemu.hw.mainkeys system property
     * override it: "1" means no bar and "0" means a bar. Any other value, or any reflection
     * failure swallowed by the empty catch, leaves the resource-based answer unchanged.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection. Because get is
            // static, the receiver passed to invoke is ignored.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(context, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }


    /**
     * Runs a tap on the rocket. A 600 ms pulse to 1.1 times size plays first, and only when it
     * ends does the boost start. The gauge then switches back to a number, the indeterminate
     * spinner starts and the ring resets to 0. The boost itself runs on a worker thread, and the
     * result is animated up to 100 on the UI thread.
     */
    private void clickRocket() {
        ObjectAnimator scaleBtnViewAnim = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleBtnViewAnim2 = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleY", 1f, 1.1f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleBtnViewAnim).with(scaleBtnViewAnim2);
        set.setDuration(600L);
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv_progress.setVisibility(View.VISIBLE);
                iv_boost.setVisibility(View.GONE);
                boostProgressView.startIndeterminacyProgress();
                circleProgressView.setValue(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long last = ConfigUtils.getLong(mContext, "last_phone_boost_time");
                        boostSize = 0;
                        // Skips the real boost when the stored last boost time is less than 120000
                        // ms (2 × 60 × 1000) ago. In that case boostSize stays 0 and
                        // PhoneBoostActivity receives a totalSize of 0.
                        if (System.currentTimeMillis() - last >= 2 * 60 * 1000) {
                            // Only the first element of the array that phoneBoost returns is kept
                            // as the freed size.
                            boostSize = BoostUtils.phoneBoost(mContext, true)[0];
                        }
                        try {
                            // Holds the spinner for at least 3 seconds whatever the boost took,
                            // before the UI thread animates the result.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Counts the displayed number from the current free percentage up
                                // to 100 over 1000 ms. From 37 it ticks 37, 38 … 100.
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(ramProgress, 100);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int currentValues = (int) animation.getAnimatedValue();
                                        tv_progress.setText(currentValues + "");
                                    }
                                });
                                valueAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Setting ramProgress to 100 before startFaceViewAnim
                                        // makes the face show the excellent rating. That animation
                                        // then ends in showRocketAnim, which enables the rocket
                                        // again.
                                        ramProgress = 100;
                                        startFaceViewAnim();
                                        // The 1200 ms delay lets the face pulse (500 ms) and the
                                        // rocket reappearance play before the boost result screen
                                        // opens. from_main and totalSize go to it as extras.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(mContext, PhoneBoostActivity.class);
                                                intent.putExtra("from_main", true);
                                                intent.putExtra("totalSize", boostSize);
                                                startActivity(intent);
                                            }
                                        }, 1200);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                valueAnimator.setDuration(1000);
                                valueAnimator.start();

                                // Runs alongside the number animation. Once the spinner reports
                                // that it has stopped, the ring fills from 0 to 100 over 1500 ms,
                                // and the spinner is cancelled 500 ms later.
                                boostProgressView.stopIndeterminacyProgress(new BoostProgressView.OnStopedListener() {
                                    @Override
                                    public void onStoped() {
                                        circleProgressView.setBarColor(getResources().getColor(R.color.home_circle2));
                                        circleProgressView.setValueAnimated(0, 100, 1500);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                boostProgressView.cancelIndeterminacyProgress();
                                            }
                                        }, 500);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * 请求权限
     */
    private void grantPermissions() {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new
                String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                        .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE

                }, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {

                    }

                });
    }

    /**
     * Binds the gauge views and fills the gauge at startup. The text starts at "100", the free
     * memory percentage is computed off the UI thread, and then the ring and number both animate
     * down from 100 to it over 2000 ms. The rocket click listener is set here, and the rocket only
     * becomes visible later, through startFaceViewAnim and showRocketAnim.
     */
    private void initBoostView() {
        rl_rocket_layout = (View) findViewById(R.id.rl_rocket_layout);
        iv_boost = (ImageView) findViewById(R.id.iv_boost);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        ll_face_layout = (LinearLayout) findViewById(R.id.ll_face_layout);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        tv_faceName = (TextView) findViewById(R.id.tv_faceName);
        iv_boost_bg = (ImageView) findViewById(R.id.boost_bg);
        circleProgressView = (CircleProgressView) findViewById(R.id.memory_progress);
        boostProgressView = (BoostProgressView) findViewById(R.id.boostProgressView);
        iv_boost.setOnClickListener(this);
        tv_progress.setText("100");
        new Thread(new Runnable() {
            @Override
            public void run() {
                long totalMem = BoostUtils.getRuntimeTotalMemory();
                long availMem = BoostUtils.getRuntimeAvailableMemory(mContext);
                // Multiplying by 100 before dividing keeps the percentage from truncating to 0.
                // The division is integer, so it rounds down: with 1,500,000,000 bytes free of
                // 4,000,000,000, tRam is 150,000,000,000 and ramProgress is 37.
                long tRam = availMem * 100;
                ramProgress = (int) (tRam / totalMem);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // ramProgress is set before this block is posted, so the UI thread reads
                        // the measured value here.
                        boostProgressView.setProgress(ramProgress);
                        if (ramProgress < 30) {
                            circleProgressView.setBarColor(getResources().getColor(R.color.home_circle2));
                        } else {
                            circleProgressView.setBarColor(getResources().getColor(R.color.home_circle2));
                        }
                        circleProgressView.setValueAnimated(100, ramProgress, 2000);

                        ValueAnimator valueAnimator = ValueAnimator.ofInt(100, ramProgress);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int currentValues = (int) animation.getAnimatedValue();
                                tv_progress.setText(currentValues + "");
                                // Starts the face animation when the counter arrives at the
                                // measured percentage, which is normally the last frame of the
                                // countdown.
                                if (currentValues == ramProgress) {
                                    startFaceViewAnim();
                                }
                            }
                        });
                        valueAnimator.setDuration(2000);
                        valueAnimator.start();
                    }
                });
            }
        }).start();
    }

    /**
     * Binds the side drawer and its six menu entries. Every entry routes to this activity's
     * onClick, which also closes the drawer after starting the chosen screen. The banner menu icon
     * opens the drawer.
     */
    private void initDrawerLayout() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
        menu_Device_Info = (LinearLayout) findViewById(R.id.menu_device_Info);
        menu_Setting = (LinearLayout) findViewById(R.id.menu_setting);
        menu_Rate_Us = (LinearLayout) findViewById(R.id.menu_rating_us);
        menu_Feedback = (LinearLayout) findViewById(R.id.menu_feedback);
        menu_Notification_Clean = (LinearLayout) findViewById(R.id.menu_notification_clean);
        menu_Files = (LinearLayout) findViewById(R.id.menu_files);
        notification_icon = (ImageView) findViewById(R.id.notification_icon);

        menu_Device_Info.setOnClickListener(this);
        menu_Setting.setOnClickListener(this);
        menu_Rate_Us.setOnClickListener(this);
        menu_Feedback.setOnClickListener(this);
        menu_Notification_Clean.setOnClickListener(this);
        menu_Files.setOnClickListener(this);
        // 侧滑菜单
        ImageView ivHome_Drawer = (ImageView) findViewById(R.id.iv_banner_menu);
        ivHome_Drawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开drawerLayout
                drawer_layout.openDrawer(left_drawer);

            }
        });
    }

    /**
     * Builds a popup anchored to the banner's "more" icon with a single item that opens
     * IgnoreListActivity. The icon is hidden right away, so the popup cannot be opened from the
     * banner while it stays gone.
     */
    private void initQuickAction() {

        ImageView ivMore = (ImageView) findViewById(R.id.iv_banner_more);
        // 隐藏更多
        ivMore.setVisibility(View.GONE);
        ivMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuickAction.show();
            }

        });

        // mQuickAction is created after the click listener above, but the listener only reads it
        // when clicked, by which point it exists.
        mQuickAction = new QuickAction(ivMore);

        ActionItem ignoreList = new ActionItem();

        ignoreList
                .setTitle(getString(R.string.activity_ignore_list));
        ignoreList.setIcon(R.drawable.icon_ignore_list, mContext);
        ignoreList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.dismiss();
                startActivity(IgnoreListActivity.class);
            }
        });

        mQuickAction.addActionItem(ignoreList);
    }

    /**
     * Binds the four bottom tabs. Each one opens its tool screen through onClick.
     */
    private void initBottomTabView() {
        ll_junk = (LinearLayout) findViewById(R.id.ll_junk_clean);
        ll_boost = (LinearLayout) findViewById(R.id.ll_phone_clean);
        ll_manager = (LinearLayout) findViewById(R.id.ll_app_manager);
        ll_cpu = (LinearLayout) findViewById(R.id.ll_cpu_cooler);
        ll_cpu.setOnClickListener(this);
        ll_manager.setOnClickListener(this);
        ll_junk.setOnClickListener(this);

        ll_boost.setOnClickListener(this);
    }

    /**
     * Shakes the box by rotating it through ±10° three times in 800 ms, starting from the box1
     * image. When the shake ends it switches to box2 and schedules the next shake through mHandler
     * 1000 ms later, so one cycle takes about 1.8 s.
     */
    private void showBox() {
        DLog.d(TAG, "Box:showBox");
        // 摇晃箱子
        if (boxObjectAnimator != null && boxObjectAnimator.isRunning()) {
            boxObjectAnimator.cancel();
        }
        glod_box.clearAnimation();
        glod_box.setBackgroundResource(R.drawable.box1);
        glod_box.setText("");

        boxObjectAnimator = ObjectAnimator.ofFloat(glod_box, "rotation",
                0f, -10f, 10f, 0f, -10f, 10f, 0f, -10f, 10f, 0f);
        boxObjectAnimator.setDuration(800);
        boxObjectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                glod_box.clearAnimation();
                glod_box.setBackgroundResource(R.drawable.box2);
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
        boxObjectAnimator.start();
    }


    /**
     * Swaps the number for the rocket image and pulses it. iv_boost is enabled again only when
     * this pulse ends, so a rocket tap stays blocked from onClick through the whole boost and face
     * sequence. The image is the same in both branches.
     */
    private void showRocketAnim() {
        tv_progress.setVisibility(View.GONE);
        iv_boost.setVisibility(View.VISIBLE);
        if (ramProgress < 30) {
            iv_boost.setImageResource(R.mipmap.boost_rocket);
        } else {
            iv_boost.setImageResource(R.mipmap.boost_rocket);
        }
        ObjectAnimator scaleBtnViewAnim = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleBtnViewAnim2 = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleY", 1f, 1.1f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleBtnViewAnim).with(scaleBtnViewAnim2);
        set.setDuration(600L);
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv_boost.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Chooses the face from ramProgress: exactly 100 is excellent, below 30 is bad, and anything
     * else is good, so 37 shows good. The face then shrinks to 0.2 and returns over 500 ms. The
     * end of the Y scale animator hands on to showRocketAnim.
     */
    private void startFaceViewAnim() {
        if (ramProgress == 100) {
            iv_face.setImageResource(R.drawable.ic_excellent);
            tv_faceName.setText(R.string.face_excellent);
        } else if (ramProgress < 30) {
            iv_face.setImageResource(R.drawable.ic_bad);
            tv_faceName.setText(R.string.face_bad);
        } else {
            iv_face.setImageResource(R.drawable.ic_good);
            tv_faceName.setText(R.string.face_good);
        }
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ll_face_layout, "ScaleY", 1f,
                0.2f, 1f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ll_face_layout, "ScaleX", 1f,
                0.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleYAnimator).with(scaleXAnimator);
        set.setDuration(500L);
        set.start();
        // The listener is attached after the set starts, but the end is reported on a later frame,
        // so it still fires.
        scaleYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showRocketAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void initView() {
        BannerUtils.setMainTitle(mActivity, R.string.app_name);
        rl_boost_layout = (RelativeLayout) findViewById(R.id.rl_boost_layout);
        image_advert = (ImageView) findViewById(R.id.image_advert);
        ll_bottom_tab = findViewById(R.id.ll_bottom_tab);
        if (checkDeviceHasNavigationBar(mContext)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_bottom_tab.getLayoutParams();
            lp.height = DPUtils.dip2px(mContext, 210);
            ll_bottom_tab.setLayoutParams(lp);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rl_boost_layout.getLayoutParams();
            lp2.topMargin = DPUtils.dip2px(mContext, 84);
            rl_boost_layout.setLayoutParams(lp2);
        }
        initDrawerLayout();
        initQuickAction();
        initBoostView();
        initBottomTabView();
        glod_box = (TextView) this.findViewById(R.id.glod_box);
        this.glod_box.setOnClickListener(HomeActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_boost) {
            // Disabling the rocket first stops repeated taps from starting overlapping boosts.
            // showRocketAnim enables it again at the end of the sequence.
            iv_boost.setEnabled(false);
            clickRocket();

        } else if (id == R.id.ll_app_manager) {
            startActivity(new Intent(this, AppsManagerActivity.class));

        } else if (id == R.id.ll_cpu_cooler) {
            startActivity(new Intent(this, CpuCoolerActivity.class));

        } else if (id == R.id.ll_junk_clean) {
            startActivity(JunkCleanActivity.class);

        } else if (id == R.id.ll_phone_clean) {
            startActivity(new Intent(this, PhoneBoostActivity.class));

        } else if (id == R.id.menu_notification_clean) {
            // Clears the new-notification flag and restores the plain menu icon before the
            // notification cleaner opens.
            ConfigUtils.setBoolean(HomeActivity.this, "newnotification", false);
            notification_icon.setImageResource(R.drawable.ic_slide_menu_notification_cleaner);
            startActivity(NotificationCleanActivity.class);
            drawer_layout.closeDrawer(left_drawer);

        } else if (id == R.id.menu_feedback) {
            // Opens an email chooser for feedback, with the app name in both the subject and the
            // chooser title.
            Intent intent = new Intent(Intent.ACTION_SEND); // 启动分享发送的属性
            intent.setType("message/rfc822"); // 分享发送的数据类型
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "反馈到" + mContext.getResources().getString(R.string.app_name)); // 分享的主题
            startActivity(Intent.createChooser(intent, "反馈到" + mContext.getResources().getString(R.string.app_name))); // 目标应用选择对话框的标题
            // 关闭drawerLayout
            drawer_layout.closeDrawer(left_drawer);
        } else if (id == R.id.menu_rating_us) {
            // The store app's page for this app, or the store's web page when no app handles it.
            Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            if (rate.resolveActivity(getPackageManager()) == null) {
                rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            }
            startActivity(rate);
            drawer_layout.closeDrawer(left_drawer);
        } else if (id == R.id.menu_files) {
            startActivity(LargeFilesActivity.class);
            drawer_layout.closeDrawer(left_drawer);
        } else if (id == R.id.menu_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            // 关闭drawerLayout
            drawer_layout.closeDrawer(left_drawer);
        } else {
            // Any id not matched above lands here and opens the device info screen. That includes
            // menu_device_Info and the glod_box view registered in initView.
            Intent intent = new Intent(this, DevicesActivity.class);
            startActivity(intent);
            // 关闭drawerLayout
            drawer_layout.closeDrawer(left_drawer);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView's findViewById calls can find anything.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE

        };
        boolean needToGrant = false;
        // Stops at the first permission not yet granted. One missing permission is enough to
        // request the whole set.
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                needToGrant = true;
                break;
            }
        }
        if (needToGrant) {
            grantPermissions();
        }

        // With no stored user, a registration runs and then polls for attribution. A stored user
        // without an attribution gets a single lookup here, with no repeating poll. Settings are
        // fetched on every create.
        User user = CleanApplication.getInstance().getCurrentUser();
        if (user == null) {
            register();
        } else if (user.getAttributed() == null) {
            getUserInfo();
        }
        getSettings();
    }

    /**
     * Fetches the server settings and stores them in the application only when the response is
     * non-null and reports success. Failures are ignored, so any previously saved settings stay in
     * place.
     */
    private void getSettings() {
        SettingsAction.getResponse(new RequestCallback() {
            @Override
            public void onResponse(Response response) {
                SettingsAction settingsAction = (SettingsAction) response;
                if (settingsAction != null && settingsAction.getCode() == Constants.ResponseCode.SUCCESS) {
                    CleanApplication.getInstance().saveSettings(settingsAction.getSettings());
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The attribution poll ends with this screen; the next Home looks the user up again.
        if (checkUserInfoExecutor != null) {
            checkUserInfoExecutor.shutdown();
        }
        DLog.d(TAG, "-------onDestroy------");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first key-down of a back press is handled. Held-key repeats fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // The first back press with the drawer open only closes the drawer.
            if (drawer_layout.isDrawerOpen(left_drawer)) {
                drawer_layout.closeDrawer(left_drawer);
                return true;
            }

            // A screen-lock dialog that showDialog reports as shown consumes this back press, and
            // the exit check is skipped.
            if (ScreenLockDialog.showDialog(mActivity)) {
                return true;
            }
            long curr = System.currentTimeMillis();
            // A second press within 3000 ms of the toast finishes this screen and every tracked
            // task. For example, presses at 0 and 2500 ms exit, while a press at 3500 ms starts a
            // new window and shows the toast again.
            if (mDoubleClickExit && (curr - firstExitTime < 3000)) {
                finish();
                CleanApplication.getInstance().getTaskManager()
                        .finishAllTask();
            } else {
                firstExitTime = curr;
                MToast.show(HomeActivity.this, R.string.exit_tips);
                mDoubleClickExit = true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so that the analytics agent counts only the time this screen is in
        // front.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DLog.d(TAG, "onRequestPermissionsResult");
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Registers a new user on the server and saves it as the current user. Failures are ignored,
     * so the next launch tries again because no user is stored.
     */
    private void register() {
        RegisterAction.getResponse(new RequestCallback() {
            @Override
            public void onResponse(Response response) {
                RegisterAction registerAction = (RegisterAction) response;
                if (registerAction != null && registerAction.getCode() == Constants.ResponseCode.SUCCESS) {
                    Log.i("TA", "User created:" + registerAction.getUser().getId());
                    CleanApplication.getInstance().saveCurrentUser(registerAction.getUser());
                    // Poll for attribution 5 s after registration and then every 60 s. The
                    // executor is shut down by the first 200 response in getUserInfo, even when
                    // attributed is still null, or by onDestroy.
                    checkUserInfoExecutor = new ScheduledThreadPoolExecutor(1);
                    checkUserInfoExecutor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            getUserInfo();
                        }
                    }, 5, 60, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private ScheduledThreadPoolExecutor checkUserInfoExecutor = null;

    /**
     * Asks the server for the user's attribution. A non-null value is copied onto the stored
     * current user and saved. The executor check is needed because a lookup started from onCreate
     * runs without a poll.
     */
    private void getUserInfo() {
        UserInfoAction.getResponse(new RequestCallback() {
            @Override
            public void onResponse(Response response) {
                UserInfoAction userInfoAction = (UserInfoAction) response;
                // Only a non-null success response updates the user or stops the poll. Failed or
                // unsuccessful lookups leave the poll running for its next 60 s round.
                if (userInfoAction != null && userInfoAction.getCode() == Constants.ResponseCode.SUCCESS) {
                    Integer attributed = userInfoAction.getUser().getAttributed();
                    Log.i("TA", "User attributed:" + attributed);
                    if (attributed != null) {
                        CleanApplication.getInstance().getCurrentUser().setAttributed(attributed);
                        CleanApplication.getInstance().saveCurrentUser(CleanApplication.getInstance().getCurrentUser());
                    }
                    if (checkUserInfoExecutor != null) {
                        checkUserInfoExecutor.shutdown();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
