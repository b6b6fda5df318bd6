/*
 * Shows the result screen after notifications are cleared, using the count passed in the
 * "notificationcount" extra. onCreate reads the screen height and starts the animation chain. A
 * 2-second ValueAnimator drives drawHookView's progress from 0 to 200, then shows the cleaned
 * count and pulses drawHookView after a 500 ms delay. When the pulse ends, the loading panel is
 * hidden, and the function list and prompt are shown and animated into place together.
 */
package com.evvalin.mobilecleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.adapter.CpuCoolerAdapter;
import com.evvalin.mobilecleaner.base.BaseActivity;
import com.evvalin.mobilecleaner.utils.BannerUtils;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.TextColorUtils;
import com.evvalin.mobilecleaner.widget.DrawHookView;

public class NotificationCleanCompleteActivity extends BaseActivity {
	private DrawHookView drawHookView;
	private TextView item_Count,clean_View,item_count_tip;
	private LinearLayout ll_loading,ll_Functional,ll_Clean_Prompt;
	private CpuCoolerAdapter cpuCoolerAdapter;
	private ListView functional_List;

	private  ObjectAnimator listAnimator,promptAnimator;
	private AnimatorSet scaleanimSet,ll_function_animatorset;
	private int screenWidth,screenHeight;
	private boolean high_option_show;
    /**
     * Holds the count string from the launching intent; it stays null when the extras are absent.
     */
    private String notification_delete_length;

    public void onClick() {

    }

    public void initResultView(){
        ll_Clean_Prompt = (LinearLayout)findViewById(R.id.ll_clean_prompt);
        item_count_tip = (TextView)findViewById(R.id.item_count_tip);
        // Only the count's own characters are coloured within the formatted string; for example,
        // count "4" is placed into notify_clean_count and just that "4" is highlighted.
        if(!TextUtils.isEmpty(notification_delete_length)){
            String   content = mContext.getString(R.string.notify_clean_count, notification_delete_length);
            int color = getResources().getColor(R.color.red);
            SpannableString tip = TextColorUtils.highlightText(color, content, notification_delete_length);
            item_count_tip.setText(tip);
        }
        high_option_show = ConfigUtils.getBoolean(this, "high_opinion",false);

    }
	@Override
	public void initView() {
        try {
            // When the intent has no extras, getExtras returns null. The exception is logged and
            // the field stays null, so the count shows "0" later.
            notification_delete_length = getIntent().getExtras().getString("notificationcount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BannerUtils.setTitle(this, R.string.menu_notification_clean);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		drawHookView = (DrawHookView) findViewById(R.id.drawHookView);
		item_Count = (TextView) findViewById(R.id.item_count);
		clean_View = (TextView) findViewById(R.id.clean_view);
		ll_Functional = (LinearLayout)findViewById(R.id.ll_functional);
		functional_List = (ListView)findViewById(R.id.functional_list);
		functional_List.setFocusable(false);
		functional_List.setFocusableInTouchMode(false);
		cpuCoolerAdapter = new CpuCoolerAdapter(this,2);
		functional_List.setAdapter(cpuCoolerAdapter);
        initResultView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_notification_clean);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		startAnimator();

	}

	public void startAnimator(){
		// The list starts half a screen below its current position; on a 1920 px tall screen it
		// moves up from 960 px over 500 ms.
		listAnimator = ObjectAnimator.ofFloat(functional_List,"translationY",screenHeight / 2,functional_List.getTranslationY());
		listAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				functional_List.setVisibility(View.VISIBLE);
			}
		});
		listAnimator.setDuration(500);

		// The prompt moves from the list's current translationY to the negative of that value.
		promptAnimator  = ObjectAnimator.ofFloat(ll_Clean_Prompt,"translationY",functional_List.getTranslationY(),-functional_List.getTranslationY());
		promptAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				ll_Clean_Prompt.setVisibility(View.VISIBLE);
			}
		});
		promptAnimator.setDuration(500);

		ll_function_animatorset = new AnimatorSet();
		ll_function_animatorset.play(listAnimator).with(promptAnimator);
		ll_function_animatorset.setDuration(500);

		ObjectAnimator scaleX = ObjectAnimator.ofFloat(drawHookView, "scaleX", 1, 1.2f,1);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(drawHookView, "scaleY", 1, 1.2f,1);

		// The listener sits only on scaleX; scaleY runs with it for the same 500 ms, so one end
		// callback is enough to move to the next stage.
		scaleX.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ll_loading.setVisibility(View.GONE);
				ll_Functional.setVisibility(View.VISIBLE);
				ll_function_animatorset.start();
			}
		});


		scaleanimSet = new AnimatorSet();
		scaleanimSet.play(scaleX).with( scaleY);
		scaleanimSet.setDuration(500);

		// Progress runs from 0 to 200 over 2000 ms, about 100 units per second; the count text
		// only appears once it ends.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0,200);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				drawHookView.setProgress(value);
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Without the count extra nothing is known to be cleaned, so 0 is shown.
				String length = notification_delete_length != null ? notification_delete_length : "0";
                item_Count.setText(Html.fromHtml("<font color='#2b9cf9'>"+ length + "</font> item" ));
                clean_View.setText("Cleaned");
                scaleanimSet.setStartDelay(500);
                scaleanimSet.start();
			}
		});
        valueAnimator.setDuration(2000);
		valueAnimator.start();
	}
}
