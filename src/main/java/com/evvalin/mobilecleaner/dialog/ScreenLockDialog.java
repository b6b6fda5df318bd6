/*
 * Offers the charging lock screen once, through a dialog with a checkbox and a confirm button.
 * showDialog shows it only when the "screenlock_dialog_show" flag is unset and the charge screen
 * setting is off, and it sets that flag at the same time, so later calls return false. While the
 * dialog exists the charge screen setting is on. Confirming writes the checkbox state to both the
 * charge screen and lock screen settings.
 */
package com.evvalin.mobilecleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.GlobleUtils;
import com.evvalin.mobilecleaner.utils.ScreenLockUtils;

public class ScreenLockDialog extends Dialog {

    private Activity activity;
    private CheckBox checkbox;

    public ScreenLockDialog(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    public ScreenLockDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    /**
     * 弹出dialog
     */
    public static boolean showDialog(Activity activity) {
        boolean shown = false;
        // Returns true only on the call that actually shows the dialog.
        if (!ConfigUtils.getBoolean(activity, "screenlock_dialog_show")){
            if (!GlobleUtils.isChargeScreenDisplay(activity)) {
                shown = true;
                ConfigUtils.setBoolean(activity, "screenlock_dialog_show", true);
                new ScreenLockDialog(activity).show();
            }
        }
        return shown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screenlock);
        checkbox = (CheckBox) findViewById(R.id.action_mode_bar_stub);
        findViewById(R.id.accessibility_custom_action_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Both settings take the checkbox state; a checked box also finishes the host
                // activity, while an unchecked one leaves it open.
                GlobleUtils.setChargeScreenDisplay(activity, checkbox.isChecked());
                ScreenLockUtils.setScreenLockEnable(activity, checkbox.isChecked());
                if (checkbox.isChecked()) {
                    activity.finish();
                }
            }
        });

        // Turned on as soon as the dialog is built; only the confirm button can set it back to
        // false.
        GlobleUtils.setChargeScreenDisplay(activity, true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // When the dialog is dismissed another way with the box unchecked, nothing is
                // written, so the value set at creation stays.
                if (checkbox.isChecked()) {
                    GlobleUtils.setChargeScreenDisplay(activity, checkbox.isChecked());
                }
            }
        });
    }
}
