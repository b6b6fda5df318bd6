/*
 * Gson- and Serializable-mapped block of timing and limit values for one feature. Each
 * @SerializedName key equals its field's name, so JSON keys such as "interval_min" and "isOpen"
 * land directly in the fields.
 */
package com.evvalin.mobilecleaner.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SettingItem implements Serializable {
    /**
     * A key absent from the JSON leaves its field at the Java default, 0 or false, because Gson
     * only sets the keys it finds.
     */
    @SerializedName("interval_min")
    int interval_min;

    @SerializedName("open_delay_hours")
    int open_delay_hours;

    public int getInterval_min() {
        return interval_min;
    }

    public void setInterval_min(int interval_min) {
        this.interval_min = interval_min;
    }

    /**
     * Accessors are plain field reads and writes with no range checks; the fields are
     * package-private, so classes in this package can also reach them directly.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getMax_times() {
        return max_times;
    }

    public void setMax_times(int max_times) {
        this.max_times = max_times;
    }

    public int getOpen_delay_hours() {
        return open_delay_hours;
    }

    public void setOpen_delay_hours(int open_delay_hours) {
        this.open_delay_hours = open_delay_hours;
    }

    public int getReopen_interval_days() {
        return reopen_interval_days;
    }

    public void setReopen_interval_days(int reopen_interval_days) {
        this.reopen_interval_days = reopen_interval_days;
    }

    public int getShow_close_delay() {
        return show_close_delay;
    }

    public void setShow_close_delay(int show_close_delay) {
        this.show_close_delay = show_close_delay;
    }

    public int getShow_close_random() {
        return show_close_random;
    }

    public void setShow_close_random(int show_close_random) {
        this.show_close_random = show_close_random;
    }

    /**
     * Declared after the accessors; field order does not affect the Gson mapping.
     */
    @SerializedName("isOpen")
    boolean isOpen;

    @SerializedName("max_times")
    int max_times;

    @SerializedName("reopen_interval_days")
    int reopen_interval_days;

    @SerializedName("show_close_delay")
    int show_close_delay;

    @SerializedName("show_close_random")
    int show_close_random;
}
