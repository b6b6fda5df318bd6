/*
 * Describes a running app's memory use for lists; it sorts by memory with the largest first, and
 * it can be passed as a Parcelable.
 */
package com.evvalin.mobilecleaner.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvalin.mobilecleaner.R;

import java.util.ArrayList;

public class ProcessInfo implements Comparable<ProcessInfo>, Parcelable {
    public String appName;
    public String packageName;
    /**
     * Default icon resource; the Parcel constructor overwrites it with the parcelled value.
     */
    public int iconRes = R.drawable.icon_ad;
    public long memorySize;
    public String size;
    public Drawable icon;
    public ArrayList<Integer> pids = new ArrayList<>();

    public ProcessInfo() {
    }

    @Override
    public int compareTo(ProcessInfo o) {
        if (memorySize == o.memorySize) {
            return 0;
        }

        if (memorySize > o.memorySize) {
            return -1;
        }

        return  1;
    }

    /**
     * Field initialisers run first, so pids is a new empty list and icon is null; only the five
     * written fields are restored, in the order writeToParcel uses.
     */
    protected ProcessInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        iconRes = in.readInt();
        memorySize = in.readLong();
        size = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeInt(iconRes);
        dest.writeLong(memorySize);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
        @Override
        public ProcessInfo createFromParcel(Parcel in) {
            ProcessInfo item = new ProcessInfo(in);
            return item;
        }

        @Override
        public ProcessInfo[] newArray(int size) {
            return new ProcessInfo[size];
        }
    };
}
