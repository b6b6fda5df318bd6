/*
 * Shows a dialog-style reminder after an app is uninstalled, built from intent extras, and can
 * delete the leftover files it lists and then play a completion animation. initView picks one of
 * two modes from the size extra. Zero gives a text-only reminder without the button row. Any other
 * value offers a clean button and binds the result views. Closing and cleaning both run the same
 * shrink-and-fade exit, whose listener either finishes the activity or starts the broom animation;
 * the last star animation then chains into the cleaned-info step, and the shared canExit and
 * finishing flags decide whether the back key may close the page.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.utils.DPUtils;
import com.evvalin.mobilecleaner.utils.FileUtils;
import com.evvalin.mobilecleaner.utils.FormatUtils;
import com.evvalin.mobilecleaner.utils.TextColorUtils;

import java.util.ArrayList;

public class AppUninstallRemindActivity extends BaseActivity implements
        View.OnClickListener {

    private View bg;

    private TextView tv_cleaned_size;

    private TextView tv_cleaned_size_unit;

    private TextView tv_cleaned_info_summary;

    private View tv_cleaned_size_info;

    //卸载完成信息页面
    private View ll_result_layout;

    private RelativeLayout ll_uninstall_ad_layout;

    private View rl_broom_layout;

    private ImageView iv_complete_broom;

    private ImageView iv_star1;

    private ImageView iv_star2;

    private ImageView iv_star3;

    private View iv_close_dialog;

    private View ll_dialog;

    /**
     * Filled from the "flleSize" extra, with the key spelled as written; 0 when the extra is
     * absent.
     */
    private int fileCount;

    private boolean imageDownloaded;

    private String name;

    /**
     * Paths handed to FileUtils.deleteFileByList when the clean button is pressed; null or an
     * empty list means nothing is deleted.
     */
    private ArrayList<String> files;
    // 清理大小
    private long size;

    private View ll_button;

    private Button btn_right;

    private View ll_single_ad_layout;

    private boolean adError;

    private boolean adAlready;

    /**
     * Set once the close-icon exit animation starts, so the back key cannot call finishActivity
     * again while that animation runs.
     */
    private boolean finishing;

    public void onClick() {
    }

    /**
     * Starts true. It is cleared in reminder-only mode and while the clean animation runs, then
     * set again in showCleanedInfoView (when adAlready is false) or in showFinishResultView; while
     * false, back presses are swallowed.
     */
    private boolean canExit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_app_uninstall_remind);
        // Touches outside the dialog window do not close it, so leaving goes through the close
        // icon, the button or the back key.
        this.setFinishOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even when it does nothing, so the base handling
        // never closes the page; every other key falls through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 返回键只在允许退出且未在关闭时结束页面
                if (canExit && !finishing) {
                    finishActivity();
                }
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishActivity() {
        // The transition override comes after finish() so it applies to the closing transition,
        // using the same arguments as onCreate.
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public void initView() {
        bg = findViewById(R.id.root_layout);
        TextView message = (TextView) findViewById(R.id.tv_message);

        iv_close_dialog = findViewById(R.id.iv_close_dialog);
        ll_button = findViewById(R.id.ll_button);
        btn_right = (Button) findViewById(R.id.btn_right);
        iv_close_dialog.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        // Missing extras give null files, size 0, count 0 and a null name; a size of 0 therefore
        // selects the reminder-only branch below.
        files = getIntent().getStringArrayListExtra("files");
        size = getIntent().getLongExtra("size", 0);
        fileCount = getIntent().getIntExtra("flleSize", 0);
        name = getIntent().getStringExtra("name");

        //卸载
        if (size == 0) {
            String remindString = mContext.getString(R.string.junk_app_uninstall_remind_2, name);
            message.setText(TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue), remindString, new String[]{name}));
            canExit = false;
            ll_button.setVisibility(View.GONE);
            ll_uninstall_ad_layout = (RelativeLayout) findViewById(R.id.ll_uninstall_ad_layout);
        } else {//清理
            // Clean mode highlights both the name and the formatted size, and binds the result
            // views now because the clean button later leads to showBroomView, which uses them.
            String remindString = mContext.getString(R.string.junk_app_uninstall_remind, name, FormatUtils.formatBytesInByte(size));
            message.setText(TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue), remindString, new String[]{name, FormatUtils.formatBytesInByte(size)}));
            btn_right.setText(R.string.dialog_btn_clean);
            initResultView();
        }

        ll_dialog = findViewById(R.id.ll_dialog);

        ViewTreeObserver vto = ll_dialog.getViewTreeObserver();
        // Waits for a layout pass so the dialog has its size before growing from the middle; the
        // listener first removes itself, choosing the call by SDK level, so the entrance animation
        // runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ll_dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    ll_dialog.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_in));
                ll_dialog.setVisibility(View.VISIBLE);
                ll_dialog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                finishPage(true);
                break;
            case R.id.btn_right:
                // Deletion runs on the click itself, before the exit animation starts; the button
                // is then disabled so a second tap cannot delete again or start a second exit.
                if (files != null && files.size() > 0) {
                    FileUtils.deleteFileByList(files);
                }
                finishPage(false);
                btn_right.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * With finish true the finishing flag is set for the close path; with false the back key is
     * blocked for the coming broom animation. The dialog shrinks while the background fades out,
     * and the shrink listener decides what happens when it ends.
     */
    private void finishPage(boolean finish) {
        if (finish)
            finishing = true;
        else
            canExit = false;

        ll_dialog.setVisibility(View.GONE);
        //先对ll_dialog缩小动画然后背景在做透明度变化
        Animation myAnimation_Scale = AnimationUtils.loadAnimation(mContext, R.anim.shrink_from_middle);
        myAnimation_Scale.setAnimationListener(new dismissAnimationListener(finish));
        ll_dialog.startAnimation(myAnimation_Scale);
        bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_out));
    }

    private void initResultView() {
        ll_result_layout = findViewById(R.id.ll_result_layout);
        // This close icon on the result view finishes directly, without the shrink animation and
        // without checking canExit.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        rl_broom_layout = findViewById(R.id.rl_broom_layout);
        iv_complete_broom = (ImageView) findViewById(R.id.iv_complete_broom);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);

        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
        tv_cleaned_size = (TextView) findViewById(R.id.tv_cleaned_size);
        tv_cleaned_size_unit = (TextView) findViewById(R.id.tv_cleaned_size_unit);
        tv_cleaned_info_summary = (TextView) findViewById(R.id.tv_cleaned_info_summary);

    }

    private void showBroomView() {
        findViewById(R.id.root_layout).setBackgroundResource(R.color.activity_bg);
        ll_result_layout.setVisibility(View.VISIBLE);
        // formatBytesInByte2 is expected to return the number and the unit joined by "##"; index 1
        // throws if the separator is missing.
        String[] cleanSizeStrs = FormatUtils.formatBytesInByte2(size).split("##");
        tv_cleaned_size.setText(cleanSizeStrs[0]);
        tv_cleaned_size_unit.setText(cleanSizeStrs[1]);
        /**
         *
         * 显示扫帚图标从下到上的滚动动画
         *
         * */
        iv_complete_broom.setVisibility(View.GONE);
        iv_star1.setVisibility(View.GONE);
        iv_star2.setVisibility(View.GONE);
        iv_star3.setVisibility(View.GONE);
        // The broom starts 150 dp below its place, converted to pixels, and slides up to
        // translationY 0 while fading in over 800 ms.
        ObjectAnimator broomTranslationYAnim = ObjectAnimator.ofFloat(iv_complete_broom, "translationY", new float[]{
            DPUtils.dip2px(mContext, 150.0F), 0});
        broomTranslationYAnim.setDuration(800);
        ObjectAnimator broomAlphaAnim = ObjectAnimator.ofFloat(iv_complete_broom, "alpha", new float[]{
            0,
            1
        });
        broomAlphaAnim.setDuration(800);
        AnimatorSet broomAnimSet = new AnimatorSet();
        broomAnimSet.playTogether(broomTranslationYAnim, broomAlphaAnim);
        broomAnimSet.start();


        //星星1运动动画
        ObjectAnimator star1TranslationYAnim = ObjectAnimator.ofFloat(iv_star1, "translationY", new float[]{-DPUtils.dip2px(mContext, 50.0F), 0});
        star1TranslationYAnim.setDuration(800);
        ObjectAnimator star1AlphaAnim = ObjectAnimator.ofFloat(iv_star1, "alpha", new float[]{0, 1});
        star1AlphaAnim.setDuration(800);
        AnimatorSet star1AnimSet = new AnimatorSet();
        star1AnimSet.playTogether(star1TranslationYAnim, star1AlphaAnim);
        star1AnimSet.start();

        //星星2运动动画
        ObjectAnimator star2TranslationYAnim = ObjectAnimator.ofFloat(iv_star2, "translationY", new float[]{-DPUtils.dip2px(mContext, 50.0F), 0});
        star2TranslationYAnim.setDuration(800);
        ObjectAnimator star2AlphaAnim = ObjectAnimator.ofFloat(iv_star2, "alpha", new float[]{0, 1});
        star2AlphaAnim.setDuration(800);
        AnimatorSet star2AnimSet = new AnimatorSet();
        star2AnimSet.playTogether(star2TranslationYAnim, star2AlphaAnim);
        star2AnimSet.start();

        //星星3运动动画
        ObjectAnimator star3TranslationYAnim = ObjectAnimator.ofFloat(iv_star3, "translationY", new float[]{-DPUtils.dip2px(mContext, 50.0F), 0});
        star3TranslationYAnim.setDuration(800);
        ObjectAnimator star3AlphaAnim = ObjectAnimator.ofFloat(iv_star3, "alpha", new float[]{0, 1});
        star3AlphaAnim.setDuration(800);
        AnimatorSet star3AnimSet = new AnimatorSet();
        star3AnimSet.playTogether(star3TranslationYAnim, star3AlphaAnim);
        // Only the third star's set has a listener; because it has the same start and duration as
        // the others, its end marks the end of the whole entrance and moves on to
        // showCleanedInfoView.
        star3AnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                //显示清理信息
                showCleanedInfoView();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        star3AnimSet.start();
    }

    private void showCleanedInfoView() {
        tv_cleaned_size_info.setVisibility(View.VISIBLE);

        //显示星星
        ObjectAnimator ivStar1Anim = ObjectAnimator.ofFloat(iv_star1, "rotation", new float[]{0, 360}).setDuration(3000);
        ivStar1Anim.start();
        ObjectAnimator ivStar2Anim = ObjectAnimator.ofFloat(iv_star2, "rotation", new float[]{0, 360}).setDuration(3000);
        ivStar2Anim.start();
        ObjectAnimator ivStar3Anim = ObjectAnimator.ofFloat(iv_star3, "rotation", new float[]{0, 360}).setDuration(3000);
        ivStar3Anim.start();
        //显示扫把图标向上滚动
        ObjectAnimator broomTranslationAnim = ObjectAnimator.ofFloat(iv_complete_broom, "translationY", new float[]{iv_complete_broom.getTranslationY(),
            iv_complete_broom.getTranslationY() - 40}).setDuration(3000);
        broomTranslationAnim.start();
        //显示清理信息

        ObjectAnimator cleanInfoAnim = ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha", new float[]{0, 1}).setDuration(800);
        cleanInfoAnim.start();
        // When adAlready is false the back key is allowed again at once; when it is true, exit
        // waits for showFinishResultView.
        if (!adAlready) {
            canExit = true;
        }

        //清理信息显示一段时间后进入结果界面
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (adAlready) {
                    showFinishResultView();
                }
            }
        }, adAlready ? 2000 : 3000);
    }

    private void showFinishResultView() {
        canExit = true;
    }


    /**
     * Carries the finishPage flag to the end of the shrink animation: true finishes the activity,
     * false starts the broom view.
     */
    private class dismissAnimationListener implements Animation.AnimationListener {
        private boolean finish;

        public dismissAnimationListener(boolean finish) {
            this.finish = finish;
        }

        public void onAnimationEnd(Animation animation) {

            if (finish)
                finishActivity();
            else
                showBroomView();

        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

}
