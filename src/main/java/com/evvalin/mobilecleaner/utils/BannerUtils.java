/*
 * Configures a title bar shared across layouts: the title text, the menu and more icons, and a
 * back control that finishes the activity. Every method looks its views up by fixed ids in the
 * given activity, so a layout without them gives null from findViewById and the next call throws.
 * The variants differ only in which views they show or hide, the back icon and whether closing
 * animates.
 */
package com.evvalin.mobilecleaner.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;

public class BannerUtils {
    /**
     * Back finishes the activity and then sets slide animations; calling overridePendingTransition
     * right after finish applies them to that closing transition.
     */
    public static void setIgnoreListTitle(final Activity activity, int id) {
        TextView title = (TextView) activity.findViewById(R.id.tv_banner_title);
        title.setVisibility(View.VISIBLE);
        title.setText(id);

        final View banner_menu = activity.findViewById(R.id.iv_banner_menu);
        banner_menu.setVisibility(View.GONE);

        TextView  banner_back = (TextView) activity.findViewById(R.id.iv_banner_back);
        banner_back.setVisibility(View.VISIBLE);

        banner_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Leaves the title text as it is and only turns it black; the back control gets a black arrow
     * drawable and closes with no custom animation.
     */
    public static void setBlackBanner(final Activity activity) {
        TextView title = (TextView) activity.findViewById(R.id.tv_banner_title);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(activity.getResources().getColor(R.color.black));

        final View banner_menu = activity.findViewById(R.id.iv_banner_menu);
        banner_menu.setVisibility(View.GONE);

        TextView banner_back = (TextView) activity.findViewById(R.id.iv_banner_back);
        banner_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.banner_black_back, 0,0,0);
        banner_back.setVisibility(View.VISIBLE);

        banner_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Main-screen variant: shows menu and more, hides back, and sets no click listener.
     */
    public static void setMainTitle(final Activity activity, int resId) {
        TextView title = (TextView) activity.findViewById(R.id.tv_banner_title);
        title.setVisibility(View.VISIBLE);
        title.setText(resId);

        activity.findViewById(R.id.iv_banner_menu).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.iv_banner_more).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.iv_banner_back).setVisibility(View.GONE);
    }

    /**
     * Same as setIgnoreListTitle, but back closes without the slide animations.
     */
    public static void setTitle(final Activity activity, int resId) {
        TextView title = (TextView) activity.findViewById(R.id.tv_banner_title);
        title.setVisibility(View.VISIBLE);
        title.setText(resId);

        final View banner_menu = activity.findViewById(R.id.iv_banner_menu);
        banner_menu.setVisibility(View.GONE);

        TextView  banner_back = (TextView) activity.findViewById(R.id.iv_banner_back);
        banner_back.setVisibility(View.VISIBLE);

        banner_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }


}
