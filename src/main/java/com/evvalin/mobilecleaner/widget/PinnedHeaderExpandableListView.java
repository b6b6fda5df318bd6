package com.evvalin.mobilecleaner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned there while its
 * children scroll under it. The header is the adapter's own group view, drawn over the list; the
 * adapter must implement HeaderAdapter, which decides per top row whether the header is gone,
 * shown, or pushed up by the next group. Tapping the pinned header collapses or expands its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface HeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * childPosition is -1 when the top row is the group row itself.
         */
        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private ExpandableListAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderVisible = false;
    private int mHeaderGroup;
    private int mHeaderTop;
    private boolean mHeaderTouched = false;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    /**
     * Works out, from the top visible row, which group header to pin and where.
     */
    private void configureHeaderView() {
        mHeaderVisible = false;
        if (!(mAdapter instanceof HeaderAdapter) || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return;
        }
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        HeaderAdapter headerAdapter = (HeaderAdapter) mAdapter;
        int state = headerAdapter.getHeaderState(group, child);
        if (state == HeaderAdapter.PINNED_HEADER_GONE) {
            return;
        }
        mHeaderView = mAdapter.getGroupView(group, isGroupExpanded(group), mHeaderView, this);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeaderView.getLayoutParams().height, MeasureSpec.EXACTLY));
        int height = mHeaderView.getMeasuredHeight();
        mHeaderView.layout(0, 0, getWidth(), height);
        mHeaderTop = 0;
        int alpha = 255;
        if (state == HeaderAdapter.PINNED_HEADER_PUSHED_UP) {
            // The last child of the group is on top: the header leaves with it.
            int bottom = getChildAt(0).getBottom();
            if (bottom < height) {
                mHeaderTop = bottom - height;
                alpha = 255 * bottom / height;
            }
        }
        headerAdapter.configureHeader(mHeaderView, group, child, alpha);
        mHeaderGroup = group;
        mHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        configureHeaderView();
        if (mHeaderVisible) {
            canvas.save();
            canvas.translate(0, mHeaderTop);
            canvas.clipRect(0, 0, getWidth(), mHeaderView.getHeight());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * A gesture that starts on the pinned header belongs to the header, not to the row under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mHeaderTouched = mHeaderVisible && ev.getY() <= mHeaderTop + mHeaderView.getHeight();
        }
        if (mHeaderTouched) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                HeaderAdapter headerAdapter = (HeaderAdapter) mAdapter;
                if (isGroupExpanded(mHeaderGroup)) {
                    headerAdapter.setGroupClickStatus(mHeaderGroup, 0);
                    collapseGroup(mHeaderGroup);
                    setSelectedGroup(mHeaderGroup);
                } else {
                    headerAdapter.setGroupClickStatus(mHeaderGroup, 1);
                    expandGroup(mHeaderGroup);
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
