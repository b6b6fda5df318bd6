/*
 * Draws a circular progress arc and, once progress reaches 100, a check mark drawn stroke by
 * stroke. The check state lives in the line fields and grows by 2 px only when onDraw runs, so
 * further redraws, such as repeated setProgress calls, are what animate it. These fields keep
 * their values across later calls.
 */
package com.evvalin.mobilecleaner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvalin.mobilecleaner.R;

public class DrawHookView extends View {

	public DrawHookView(Context context) {
		super(context);
	}
	
	public DrawHookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private int mProgress;
	private int line1_x = 0;
	private int line1_y = 0;
	private int line2_x = 0;
	private int line2_y = 0;
	@SuppressLint("ResourceAsColor") 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(getResources().getColor(R.color.foreground_material_light));
		p.setStrokeWidth(5);
		p.setStyle(android.graphics.Paint.Style.STROKE);
		p.setAntiAlias(true);
		int centerX =getWidth() /2;
		int centerY = getWidth() /2;
		//对勾起点的x坐标
		int leftTopX =centerX -getWidth() /5;
		//设置转圈的路径
		int x = getWidth() /2 -5;
		int y = getWidth() /2 -5;
		RectF rect = new RectF(centerX -x -1, centerY -y -1, centerX +x +1, centerY +y +1);
		// The arc starts at 12 o'clock (-90) and sweeps clockwise, so 50 gives 180 degrees.
		canvas.drawArc(rect, -90, mProgress /100f *360, false, p);
		if (mProgress >= 100) {
			if (line1_x < x /3) {
				line1_x +=2;
				line1_y += 2;
			}
			canvas.drawLine(leftTopX, centerY, leftTopX +line1_x, centerY +line1_y, p);
			// When the first stroke reaches x/3 (it steps by 2, so it may pass an odd x/3), the
			// second stroke starts once from its end and climbs up and right at 45 degrees.
			if (line1_x >= x /3 && line2_x == 0) {
				line2_x = line1_x;
				line2_y = line1_y;
				line1_x += 2;
				line1_y += 2;
			}
			// The rising stroke grows by 2 per draw until line2_x passes x. With a 200 px width, x
			// = 95 and x/3 = 31, so the first stroke stops at 32 after 16 draws and the second
			// stops at 96.
			if (line1_x >= x /3 && line2_x <=x) {
				line2_x += 2;
				line2_y -= 2;
			}
			canvas.drawLine(leftTopX +line1_x -1, centerY +line1_y, leftTopX +line2_x, centerY +line2_y, p);
		}
	}

	public void setProgress(int progress){
		mProgress =progress;
		invalidate();
	}
}
