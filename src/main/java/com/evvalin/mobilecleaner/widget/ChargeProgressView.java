/*
 * Draws a full ring as two arcs in the same inset rectangle: a green arc for the progress and a
 * translucent white arc for the rest. setProgress sets the angle where they meet and redraws.
 */
package com.evvalin.mobilecleaner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.utils.DPUtils;

public class ChargeProgressView extends View {

	private Paint progressPaint;
	private Paint restPaint;
	private int strokeWidth;
	private RectF rectF;
	private int stopAngle;
	private boolean showIndeterminacyProgress;
	private boolean stopIndeterminacyProgress;
	private int startAngle;

	public ChargeProgressView(Context context) {
		super(context);
		init();
	}

	public ChargeProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChargeProgressView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The stroke is 4 dp.
		strokeWidth = DPUtils.dip2px(getContext(), 4);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setDither(true);
		progressPaint.setColor(getResources().getColor(R.color.screen_green));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);

		restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		restPaint.setDither(true);
		restPaint.setColor(getResources().getColor(R.color.white));
		restPaint.setStyle(Paint.Style.STROKE);
		restPaint.setStrokeWidth(strokeWidth);
		// This comes after setColor because setColor also replaces the alpha; 110 of 255 leaves
		// the remainder about 43% opaque.
		restPaint.setAlpha(110);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Angle 0 is the 3 o'clock position and positive sweeps run clockwise, so progress grows
		// clockwise from the right and the rest arc starts where it ends.
		canvas.drawArc(rectF, 0, stopAngle, false, progressPaint);
		canvas.drawArc(rectF, stopAngle, 360 - stopAngle, false, restPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			// The half-stroke inset keeps the stroke inside the view bounds.
			rectF = new RectF(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
		}
	}

	public void setProgress(int progress) {
		// Multiplies before dividing so integer math keeps precision: 75 gives 270 degrees and 1
		// gives 3.
		stopAngle = 360 * progress / 100;
		invalidate();
	}
}
