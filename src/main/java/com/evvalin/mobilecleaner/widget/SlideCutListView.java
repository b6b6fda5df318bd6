package com.evvalin.mobilecleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped out sideways. A row dragged past half the width, or flung,
 * slides out and the RemoveListener is told the direction and position; otherwise it slides back.
 * Taps still reach the item click listener.
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    private static final int SNAP_VELOCITY = 600;
    private static final int ANIMATION_DURATION = 200;

    private RemoveListener mRemoveListener;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int downX;
    private int downY;
    private int slidePosition = INVALID_POSITION;
    private View itemView;
    private boolean isSlide = false;

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int x = (int) ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isSlide = false;
                downX = x;
                downY = (int) ev.getY();
                slidePosition = pointToPosition(downX, downY);
                itemView = slidePosition == INVALID_POSITION ? null
                        : getChildAt(slidePosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isSlide && itemView != null && Math.abs(x - downX) > touchSlop
                        && Math.abs((int) ev.getY() - downY) < touchSlop) {
                    isSlide = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The list drops its press and scroll handling for this gesture, so the swipe
                    // is not also taken as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (isSlide) {
                    itemView.setTranslationX(x - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSlide) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float deltaX = itemView.getTranslationX();
                    if (velocityX > SNAP_VELOCITY || deltaX > getWidth() / 2) {
                        slideOut(RemoveDirection.RIGHT);
                    } else if (velocityX < -SNAP_VELOCITY || deltaX < -getWidth() / 2) {
                        slideOut(RemoveDirection.LEFT);
                    } else {
                        itemView.animate().translationX(0).setDuration(ANIMATION_DURATION);
                    }
                    isSlide = false;
                    velocityTracker.recycle();
                    velocityTracker = null;
                    return true;
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Slides the row out of sight; when it is gone the row is put back in place for reuse and the
     * listener is told.
     */
    private void slideOut(final RemoveDirection direction) {
        final View view = itemView;
        final int position = slidePosition;
        float target = direction == RemoveDirection.RIGHT ? getWidth() : -getWidth();
        view.animate().translationX(target).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setTranslationX(0);
                mRemoveListener.removeItem(direction, position);
            }
        });
    }
}
