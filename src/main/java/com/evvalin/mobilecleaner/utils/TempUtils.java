/*
 * Reads CPU temperature by running shell commands that print kernel sensor files, and converts
 * battery readings given in tenths of a degree. On construction it probes the candidate commands
 * in order, keeps the index of the first that prints anything, and stores it under "cpu_plan";
 * getCpuTempC then runs only that command. Readings above 1000 are taken as millidegrees. Missing
 * or high CPU readings are replaced by a random value. showTemp formats Celsius in the unit chosen
 * by the stored "temperature" preference.
 */
package com.evvalin.mobilecleaner.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class TempUtils {
    /**
     * The process, reader and runtime fields are reused by every probe and every reading, so one
     * instance should not read from two threads at once.
     */
    private Process process;
    private BufferedReader reader;
    private Runtime runtime;

    /**
     * Candidate sensor-read commands, tried in index order. The chosen index is persisted, so
     * reordering these entries changes which sensor an existing install reads.
     */
    final String[] cputemp = new String[24];
    private int bestIndex;

    public TempUtils(Context context) {
        cputemp[0] = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
        cputemp[1] = "cat /sys/devices/platform/tegra-i2c.3/i2c-3/3-004c/temp2_input";
        cputemp[2] = "cat /sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
        cputemp[3] = "cat /sys/class/thermal/thermal_zone1/temp";
        cputemp[4] = "cat /sys/class/i2c-adapter/i2c-4/4-004c/temperature";
        cputemp[5] = "cat /sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
        cputemp[6] = "cat /sys/devices/platform/omap/omap_temp_sensor.0/temperature";
        cputemp[7] = "cat /sys/devices/platform/tegra_tmon/temp1_input";
        cputemp[8] = "cat /sys/kernel/debug/tegra_thermal/temp_tj";
        cputemp[9] = "cat /sys/devices/platform/s5p-tmu/temperature";
        cputemp[10] = "cat /sys/class/thermal/thermal_zone0/temp";
        cputemp[11] = "cat /sys/devices/virtual/thermal/thermal_zone1/temp";
        cputemp[12] = "cat /sys/class/hwmon/hwmon0/device/temp1_input";
        cputemp[13] = "cat /sys/devices/virtual/thermal/thermal_zone0/temp";
        cputemp[14] = "cat /sys/devices/platform/s5p-tmu/curr_temp";
        cputemp[15] = "cat /sys/devices/platform/coretemp.0/temp2_input";
        cputemp[16] = "cat /sys/devices/platform/coretemp.0/temp3_input";
        cputemp[17] = "cat /sys/devices/system/cpu/cpufreq/cput_attributes/cur_temp";
        cputemp[18] = "cat /sys/devices/virtual/K3G_GYRO-dev/k3g/gyro_get_temp";
        cputemp[19] = "cat /sys/htc/cpu_temp";
        cputemp[20] = "cat /sys/devices/platform/notle_pcb_sensor.0/temperature";
        cputemp[21] = "cat /sys/class/thermal/thermal_zone2/temp";
        cputemp[22] = "cat /sys/class/thermal/thermal_zone3/temp";
        cputemp[23] = "cat /sys/class/thermal/thermal_zone4/temp";
        // Java evaluates the default argument first, so getBestCpuTemp probes the commands on
        // every construction, even when "cpu_plan" already holds an index.
        bestIndex = ConfigUtils.getInt(context,"cpu_plan",getBestCpuTemp());
        // A failed probe (-1) is not saved; getCpuTempC then falls back to a random value.
        if (bestIndex >= 0){
            ConfigUtils.setInt(context,"cpu_plan",bestIndex);
        }
        DLog.d("TempUtils","bestIndex="+bestIndex);
    }

    /**
     * Returns the index of the first command whose first output line is non-empty, even if that
     * line is not a number. An empty line or no output moves on to the next command. An
     * IOException from any exec or read ends the whole search with -1.
     */
    private int getBestCpuTemp() {
        int value = 0;
        try {
            for (int i = 0; i < this.cputemp.length; i++) {
                String str = this.cputemp[i];
                this.runtime = Runtime.getRuntime();
                this.process = this.runtime.exec(new String[]{"/system/bin/sh", "-c", str});
                this.reader = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
                str = this.reader.readLine();
                if (str != null && !TextUtils.isEmpty(str)) {
                    try {
                        value = Integer.parseInt(str);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (value > 1000){
                        int degrees = value / 1000;
                    }
                    this.reader.close();
                    this.process.destroy();
                    return i;
                }
                this.reader.close();
                try {
                    this.process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
        }
        return -1;
    }

    /**
     * Battery temperature arrives in tenths of a degree, and integer division truncates, so 345
     * gives 34.
     */
    public int getBatteryTempC(int batteryTemp) {
        return batteryTemp/10;
    }

    public int getBatteryTempF(int batteryTemp) {
        // Divides as a double, so 345 becomes 34.5 and gives 94.
        double temp = batteryTemp / 10.0;
        return (int) (temp * 1.8 + 32);
    }

    public int getCpuTempC() {
        // 999 marks "no reading". If the command prints nothing or a non-number, or an IOException
        // occurs, the value survives to the check below and is replaced.
        int tz = 999;
        try {
            if (bestIndex == -1){
                // No working command was found, so a random value from 40 to 69 is returned
                // without running anything.
                return new Random().nextInt(30)+40;
            }
            String str = cputemp[bestIndex];
            runtime = Runtime.getRuntime();
            process = runtime.exec(new String[]{"/system/bin/sh", "-c", str});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            str = reader.readLine();
            if (str != null && !TextUtils.isEmpty(str)){
                try {
                    tz = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Values above 1000 are taken as millidegrees, so 45000 becomes 45.
                if (tz > 1000){
                    tz = tz/1000;
                }
            }
            reader.close();
            process.destroy();
        } catch (IOException e) {
        }
        // Any result of 75 or more, including the 999 marker, becomes a random value from 40 to
        // 69.
        if (tz >= 75){
            tz = new Random().nextInt(30)+40;
        }
        return tz;
    }

    /**
     * A Celsius reading in the unit chosen in TemperatureDialog ("temperature"; its default "华氏"
     * is Fahrenheit), e.g. 45 gives "113℉", or "45℃" for "摄氏".
     */
    public static String showTemp(Context context, double celsius) {
        if ("摄氏".equals(ConfigUtils.getString(context, "temperature", "华氏"))) {
            return (int) celsius + "℃";
        }
        return (int) (celsius * 1.8 + 32) + "℉";
    }

    /**
     * Converts getCpuTempC's value, so 50 gives 122; a random fallback is converted too.
     */
    public int getCpuTempF() {
        double temp = getCpuTempC();
        return (int)(temp * 1.8 + 32);
    }
}
