/*
 * Draws a 270 degree arc whose start angle is driven by a ValueAnimator set up once in the
 * constructor. Each animator update stores the new angle in a field and invalidates the view, and
 * onDraw reads that field. The arc's size and stroke come from the view's current width and height
 * on every draw, so the view needs no other setup before start().
 */
package com.evvalin.mobilecleaner.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc. start() turns it once per second until stop(); stop() may be called at any
 * time, also before start().
 */
public class RotateLoadingView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private float angle = 0;
    /**
     * Yields 0 to 360 over each one-second cycle, repeating forever with a linear interpolator, so
     * the arc turns at a steady speed with no pause at the wrap.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0, 360);

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This becomes the arc's start angle in onDraw; invalidate() only schedules that
                // redraw.
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    /**
     * An endless animator would otherwise keep running, and keep this view, after the screen is
     * gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side: a 100 by 60 view gets a 6 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so insetting by the whole stroke keeps it
        // clear of the view bounds with room to spare.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // A 270 degree sweep leaves a quarter gap, and that gap is what makes the turning visible.
        canvas.drawArc(oval, angle, 270, false, paint);
    }
}
