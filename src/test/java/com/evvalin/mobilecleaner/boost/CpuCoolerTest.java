/*
 * Robolectric tests for CpuCoolerActivity opened directly by intent, using PhoneBoostTest.idle to
 * advance the main looper. A fresh run shows a scan with a temperature, then the result layout,
 * stores the current time under "cpu_cooler" and ends on a list of two further tools. A run 30 s
 * after the stored time skips the scan and leaves that time unchanged, and destroying the activity
 * mid-animation leaves the list hidden with no adapter.
 */
package com.evvalin.mobilecleaner.boost;

import static com.evvalin.mobilecleaner.boost.PhoneBoostTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.CpuCoolerActivity;
import com.evvalin.mobilecleaner.activity.JunkCleanActivity;
import com.evvalin.mobilecleaner.activity.PhoneBoostActivity;
import com.evvalin.mobilecleaner.model.AdInfo;
import com.evvalin.mobilecleaner.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** CPU cooler from the Home tile; the reading is shown in the stored unit. */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Requires the whole text to be digits followed directly by the unit and returns the number;
     * the shown text is the failure message, so an unexpected format is visible.
     */
    private static int degrees(CpuCoolerActivity a, String unit) {
        String shown = ((TextView) a.findViewById(R.id.degree)).getText().toString();
        Matcher m = Pattern.compile("(\\d+)" + unit).matcher(shown);
        assertTrue(shown, m.matches());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void coolerScansCoolsAndShowsTheResultList() {
        CpuCoolerActivity a = Robolectric.buildActivity(CpuCoolerActivity.class,
                new Intent(app, CpuCoolerActivity.class)).setup().get();
        idle(10);
        // Unit never chosen: the dialog's default "华氏" (Fahrenheit); the scan starts at 50..69℃.
        int first = degrees(a, "℉");
        // 50×9/5+32 = 122 and 69×9/5+32 = 156.2, so any starting reading maps into 122..156.
        assertTrue("" + first, first >= 122 && first <= 156);
        idle(5000); // under Robolectric one idle runs an animation to its end
        assertEquals(View.GONE, a.findViewById(R.id.rl_scan_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_result_layout).getVisibility());
        // The cooling step stores the current time under "cpu_cooler", so it must be within a
        // minute of now.
        assertTrue(System.currentTimeMillis() - ConfigUtils.getLong(app, "cpu_cooler") < 60_000);
        idle(2800);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_finish_result_layout).getVisibility());
        ListView list = a.findViewById(R.id.functional_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(JunkCleanActivity.class, ((AdInfo) list.getAdapter().getItem(0)).localAd.activityClass);
        assertEquals(PhoneBoostActivity.class, ((AdInfo) list.getAdapter().getItem(1)).localAd.activityClass);
        // getView with a null convertView inflates a fresh row; clicking ll_cpu in row 1 must
        // start PhoneBoostActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_cpu).performClick();
        assertEquals(PhoneBoostActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coolerWithinTwoMinutesShowsAlreadyCooled() {
        // 30 s ago, so the stored time is still within two minutes when the activity starts.
        long last = System.currentTimeMillis() - 30_000;
        ConfigUtils.setLong(app, "cpu_cooler", last);
        CpuCoolerActivity a = Robolectric.buildActivity(CpuCoolerActivity.class,
                new Intent(app, CpuCoolerActivity.class)).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.rl_scan_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_result_layout).getVisibility());
        idle(5000);
        // The already-cooled path must not rewrite the stored time.
        assertEquals(last, ConfigUtils.getLong(app, "cpu_cooler"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_finish_result_layout).getVisibility());
    }

    @Test
    public void closedDuringTheSnowShowsNoResultStep() {
        ConfigUtils.setLong(app, "cpu_cooler", System.currentTimeMillis() - 30_000);
        ActivityController<CpuCoolerActivity> c = Robolectric.buildActivity(CpuCoolerActivity.class,
                new Intent(app, CpuCoolerActivity.class)).create().start().resume(); // the snow is falling
        // Destroying before any idle means the pending animation steps run against a destroyed
        // activity, and the finish list must never be filled.
        c.pause().stop().destroy();
        idle(5000);
        assertEquals(View.GONE, c.get().findViewById(R.id.functional_list).getVisibility());
        assertNull(((ListView) c.get().findViewById(R.id.functional_list)).getAdapter());
    }
}
