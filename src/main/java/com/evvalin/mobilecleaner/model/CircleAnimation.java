/*
 * Defines a view animation that shifts its target by a point on a circle. initialize fixes the
 * centre and timing before the first frame, and applyTransformation advances the angle on each
 * call.
 */
package com.evvalin.mobilecleaner.model;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.evvalin.mobilecleaner.utils.DPUtils;

/**
 * Moves a view around a circle (see radius) about the parent's centre, repeating without end.
 */
public class CircleAnimation extends Animation {
    /**
     * 当前角度
     */
    private double degree = 0;
    /**
     * 当前点的x坐标
     */
    private int nowX;
    /**
     * 当前点的y坐标
     */
    private int nowY;
    private int centerX;
    private int centerY;
    /**
     * Radius in pixels used by the XML constructor; the Context constructor replaces it with
     * DPUtils.dip2px(context,10).
     */
    private int radius = 8;
    public CircleAnimation(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }

    public  CircleAnimation(Context context){
        radius = DPUtils.dip2px(context,10);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        Matrix matrix = t.getMatrix();
        // Degrees are turned into radians, e.g. at degree 90 nowX is centerX and nowY is radius +
        // centerY.
        nowX = (int) (radius * Math.cos(degree * (Math.PI / 180))) + centerX;
        nowY = (int) (radius * Math.sin(degree * (Math.PI / 180))) + centerY;
        // The two translates net to a shift of (centerX - nowX, centerY - nowY), which is the
        // negated circle offset; with radius 8 at degree 0, the view moves by (-8, 0).
        matrix.preTranslate(-nowX, -nowY);
        matrix.postTranslate(centerX, centerY);
        // The angle grows by 10 per call rather than by elapsed time, so one full turn takes 36
        // frames whatever the duration.
        degree = degree + 10;

    }


    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = parentWidth /2;
        centerY = parentHeight/2;
        // Set here, these values replace any duration or repeat settings made before the animation
        // starts.
        this.setDuration(1000);
        this.setFillAfter(true);
        this.setRepeatCount(Animation.INFINITE);
        this.setRepeatMode(Animation.RESTART);
    }
}
