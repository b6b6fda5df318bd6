/*
 * Draws a spinning ring segment with a fading tail and animates it through a main-thread handler.
 * startIndeterminacyProgress puts the head at 90 degrees and starts a loop that adds 4 degrees and
 * redraws every 10 ms. stopIndeterminacyProgress only raises a flag, so the loop keeps spinning
 * until the head is back at 90 degrees, then calls the listener once and stops.
 * cancelIndeterminacyProgress and detaching end the loop at once without calling the listener.
 */
package com.evvalin.mobilecleaner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.utils.DPUtils;

public class BoostProgressView extends View {

	private boolean stopIndeterminacyProgress;
	private boolean showIndeterminacyProgress;
	private RectF rectF;
	private int startAngle;
	private int dp20;

	public BoostProgressView(Context context) {
		super(context);
		init();
	}

	public BoostProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BoostProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private Paint paint;

	private void init() {
		dp20 = DPUtils.dip2px(getContext(), 20);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setColor(getResources().getColor(R.color.home_circle2));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp20);

	}

	public void cancelIndeterminacyProgress() {
		showIndeterminacyProgress = false;
		invalidate();
		mHandler.removeMessages(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		 if ( showIndeterminacyProgress) {
			if (rectF != null) {
				// Each pass paints a one-degree slice one degree further behind the head, with
				// alpha falling from 255 to 0, so the tail is 256 degrees long and fades to
				// nothing.
				for (int i =0; i <256; i++) {
					paint.setAlpha(255 - i);
					canvas.drawArc(rectF, startAngle - i, -1, false, paint);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detached view is gone with its screen, so the tick loop ends here.
		mHandler.removeMessages(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			// Insets by half the stroke width so the thick stroke stays inside the view; a 60 px
			// stroke gives a 30 px margin on each side.
			rectF = new RectF(dp20 / 2, dp20 / 2, w - dp20 / 2, h - dp20 / 2);
		}
	}
	public void setProgress(int progress) {
		// Maps a percentage to a head angle, so 25 gives 360*25/100+90 = 180. Nothing is redrawn
		// until the next invalidate.
		startAngle = (360 * progress / 100) + 90;
	}

	
	public void startIndeterminacyProgress(){
		showIndeterminacyProgress = true;
		stopIndeterminacyProgress = false;
		startAngle = 90;
		invalidate();
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 10);
	}
	
	private OnStopedListener onStopedListener;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (showIndeterminacyProgress) {
					startAngle = startAngle + 4;
					invalidate();
					if (stopIndeterminacyProgress) {
						// Starting from 90 in steps of 4, the head is at 90 mod 360 every 90 ticks
						// (90, 94, ... 450), so a stop request ends within one lap, about 0.9 s
						// nominal.
						if (startAngle % 360 == 90) {
							onStopedListener.onStoped();
						} else {
							mHandler.sendEmptyMessageDelayed(1, 10);
						}
					}else {
						mHandler.sendEmptyMessageDelayed(1, 10);
					}
				}
			}
		};
	};

	public void stopIndeterminacyProgress(final OnStopedListener l) {
		this.onStopedListener = l;
		stopIndeterminacyProgress = true;
	}
	
	public interface OnStopedListener{
		void onStoped();
	}
}
