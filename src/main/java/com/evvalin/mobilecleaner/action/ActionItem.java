package com.evvalin.mobilecleaner.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a QuickAction: a title, an optional icon and the listener run when the row is tapped.
 */
public class ActionItem {
    private String title;
    private Drawable icon;
    private View.OnClickListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(int resId, Context context) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public View.OnClickListener getOnClickListener() {
        return listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
