/*
 * Robolectric tests for the Settings screen. The main test flips every checkbox once and picks a
 * row in the large-files size dialog and in the temperature unit dialog. It then destroys the
 * screen and builds a new one, which must show every checkbox inverted, the chosen size label and
 * the chosen unit selected. The other test checks that two rows start IgnoreListActivity and
 * AboutActivity.
 */
package com.evvalin.mobilecleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.AboutActivity;
import com.evvalin.mobilecleaner.activity.IgnoreListActivity;
import com.evvalin.mobilecleaner.activity.SettingActivity;
import com.evvalin.mobilecleaner.dialog.LargeFilesDialog;
import com.evvalin.mobilecleaner.dialog.TemperatureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Every setting is stored and shown again when Settings is opened anew. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The seven checkboxes flipped once each. After reopening, each must show the opposite of the
     * state it first had.
     */
    private static final int[] TOGGLES = {R.id.cb_boost_reminder, R.id.cb_junk_reminder,
            R.id.cb_notification_toggle, R.id.cb_open_chargescreen, R.id.cb_temp_reminder,
            R.id.cb_call_reminder, R.id.cb_install_reminder};

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dialog a row of Settings shows and returns a row of its list. */
    private View dialogRow(SettingActivity a, int rowId, int position) {
        a.findViewById(rowId).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.files_size_list);
        return list.getAdapter().getView(position, null, list);
    }

    private Dialog pick(SettingActivity a, int rowId, int position, int viewId) {
        // Clicks a view inside that row and returns the latest dialog, which is expected to still
        // be the picker, not a new one.
        dialogRow(a, rowId, position).findViewById(viewId).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void everyChoiceIsShownAgainOnReopening() {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        boolean[] before = new boolean[TOGGLES.length];
        for (int i = 0; i < TOGGLES.length; i++) {
            CheckBox cb = c.get().findViewById(TOGGLES[i]);
            before[i] = cb.isChecked();
            cb.performClick();
        }
        // Row 3 of the size dialog is expected to store the size later shown as "50M".
        Dialog sizes = pick(c.get(), R.id.choose_large_files_size, 3, R.id.rl_large_files);
        assertTrue(sizes instanceof LargeFilesDialog);
        // Row 1 of the unit dialog is the one expected to be shown as selected after reopening.
        Dialog units = pick(c.get(), R.id.rl_temperature_list, 1, R.id.file_size_select);
        assertTrue(units instanceof TemperatureDialog);

        // Destroyed so the new instance can only show what was stored, not state kept in the old
        // one.
        c.pause().stop().destroy();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < TOGGLES.length; i++) {
            assertEquals(!before[i], ((CheckBox) again.findViewById(TOGGLES[i])).isChecked());
        }
        String label = ((TextView) again.findViewById(R.id.choose_file_size)).getText().toString();
        assertEquals(app.getString(R.string.files_size_show) + " 50M", label);
        View unit = dialogRow(again, R.id.rl_temperature_list, 1).findViewById(R.id.file_size_select);
        // The selected unit is read back through the resource its row background was built from.
        assertEquals(R.drawable.btn_check_on_selected, shadowOf(unit.getBackground()).getCreatedFromResId());
    }

    @Test
    public void ignoreListAndAboutOpen() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        a.findViewById(R.id.rl_ignore_list).performClick();
        assertEquals(IgnoreListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.about).performClick();
        // Each click starts an activity, and getNextStartedActivity reads them back in the order
        // they started.
        assertEquals(AboutActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
