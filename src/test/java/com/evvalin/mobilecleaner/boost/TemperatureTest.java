/*
 * Checks device readings: the CPU temperature without a sensor, the battery temperature in the
 * stored unit, the settings dialog that stores that unit, and the CPU name and clock range.
 * CpuUtils reads the host's /proc/cpuinfo and cpufreq files, so the expected values are computed
 * in the test from those same files.
 */
package com.evvalin.mobilecleaner.boost;

import static com.evvalin.mobilecleaner.boost.PhoneBoostTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.DevicesActivity;
import com.evvalin.mobilecleaner.activity.SettingActivity;
import com.evvalin.mobilecleaner.utils.ConfigUtils;
import com.evvalin.mobilecleaner.utils.CpuUtils;
import com.evvalin.mobilecleaner.utils.TempUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Temperatures and CPU facts. The code takes no path, so readings come from the host: it
 * has no /system/bin/sh (the thermal probe finds nothing) and may lack cpufreq files.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cpuTemperatureWithoutAReadableSensorFallsBackToARandomReading() {
        TempUtils temp = new TempUtils(app);
        int c = temp.getCpuTempC();
        // With no readable sensor the reading is random, so only its range of 40 to 69 inclusive
        // is checked.
        assertTrue("" + c, c >= 40 && c <= 69);
        assertEquals(-1, ConfigUtils.getInt(app, "cpu_plan", -1)); // no sensor path is remembered
    }

    @Test
    public void batteryTemperatureIsShownInTheStoredUnit() {
        DevicesActivity a = Robolectric.buildActivity(DevicesActivity.class,
                new Intent(app, DevicesActivity.class)).setup().get();
        TextView shown = a.findViewById(R.id.temperature);
        // The battery extra is in tenths of a degree Celsius: 345 is 34.5 ℃, or 34.5 × 9 / 5 + 32
        // = 94.1 ℉, shown as 94.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 345));
        idle(10);
        assertEquals("94℉", shown.getText().toString()); // the dialog's default "华氏"
        // Storing "摄氏" switches the same reading to Celsius, shown as 34.
        ConfigUtils.setString(app, "temperature", "摄氏");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 345));
        idle(10);
        assertEquals("34℃", shown.getText().toString());
    }

    @Test
    public void tappingAUnitsRowInSettingsStoresTheUnit() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_temperature_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's ListView has child rows only after layout, which the looper runs here.
        idle(10);
        ListView units = dialog.findViewById(R.id.files_size_list);
        units.getChildAt(1).findViewById(R.id.rl_large_files).performClick(); // "摄氏", not the check icon
        // A tap on the row stores the unit and dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("摄氏", ConfigUtils.getString(app, "temperature", null));
    }

    /**
     * Returns the trimmed value of the first "key: value" line whose trimmed key matches, or null;
     * splitting on the first colon only lets values hold colons.
     */
    private static String value(List<String> lines, String key) {
        for (String l : lines) {
            String[] kv = l.split(":", 2);
            if (kv.length == 2 && kv[0].trim().equals(key)) return kv[1].trim();
        }
        return null;
    }

    /**
     * cpufreq files hold kHz, so 1800000 becomes "1800MHz"; a missing file gives "".
     */
    private static String freq(String name) throws Exception {
        File f = new File("/sys/devices/system/cpu/cpu0/cpufreq/" + name);
        return f.exists() ? Long.parseLong(new String(Files.readAllBytes(f.toPath())).trim()) / 1000 + "MHz" : "";
    }

    @Test
    public void cpuNameAndClockRangeComeFromProcAndCpufreq() throws Exception {
        List<String> info = Files.readAllLines(new File("/proc/cpuinfo").toPath());
        // The name comes from Hardware, then model name, then Processor; with none of them the
        // code returns "".
        String expected = value(info, "Hardware");
        if (expected == null) expected = value(info, "model name");
        if (expected == null) expected = value(info, "Processor");
        assertEquals(expected == null ? "" : expected, CpuUtils.getCpuName());
        assertEquals(freq("cpuinfo_min_freq"), CpuUtils.getCpuMinFrequence());
        assertEquals(freq("cpuinfo_max_freq"), CpuUtils.getCpuMaxFrequence());
    }
}
