package com.evvalin.mobilecleaner.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalin.mobilecleaner.utils.DPUtils;

/**
 * A popup list shown below its anchor view. Each added ActionItem becomes a row; tapping a row runs
 * the item's listener, which dismisses the popup itself if it wants to.
 */
public class QuickAction {
    private View anchor;
    private Context context;
    private PopupWindow window;
    private LinearLayout track;

    public QuickAction(View anchor) {
        this.anchor = anchor;
        this.context = anchor.getContext();
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        TextView row = new TextView(context);
        int padding = DPUtils.dip2px(context, 12);
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextColor(Color.BLACK);
        row.setText(item.getTitle());
        if (item.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
        }
        row.setOnClickListener(item.getOnClickListener());
        track.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
