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

	private Paint paint1;
	private Paint paint2;
	private int dp20;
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
		// The stroke is 4 dp despite the field name.
		dp20 = DPUtils.dip2px(getContext(), 4);
		paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint1.setDither(true);
		paint1.setColor(getResources().getColor(R.color.screen_green));
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(dp20);

		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setDither(true);
		paint2.setColor(getResources().getColor(R.color.white));
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(dp20);
		paint2.setAlpha(110);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Green arc runs clockwise from 3 o'clock by stopAngle. The translucent white arc starts
		// where it ends.
		canvas.drawArc(rectF, 0, stopAngle, false, paint1);
		canvas.drawArc(rectF, stopAngle, 360 - stopAngle, false, paint2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0) {
			// Insets by half the stroke width so the stroke stays inside the view.
			rectF = new RectF(dp20 / 2, dp20 / 2, w - dp20 / 2, h - dp20 / 2);
		}
	}

	public void setProgress(int progress) {
		// Integer math: 50 gives 180, 33 gives 118.
		stopAngle = 360 * progress / 100;
		invalidate();
	}
}
