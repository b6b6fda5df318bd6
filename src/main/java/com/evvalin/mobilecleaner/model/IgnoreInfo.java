/*
 * Holds an app's package name, label and icon, sorts by label, and is passed between components as
 * a Parcelable.
 */
package com.evvalin.mobilecleaner.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class IgnoreInfo implements Comparable<IgnoreInfo>, Parcelable {
    public String packageName;
    public String appName;
    public Drawable icon;

    @Override
    public int compareTo(IgnoreInfo o) {
        // Plain String order on appName, so a null label on either side throws.
        return this.appName.compareTo(o.appName);
    }

    /**
     * Reads in the same order writeToParcel writes; the icon is not parcelled, so it is null on
     * the copy.
     */
    protected IgnoreInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
    }

    public IgnoreInfo(){}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IgnoreInfo> CREATOR = new Creator<IgnoreInfo>() {
        @Override
        public IgnoreInfo createFromParcel(Parcel in) {
            return new IgnoreInfo(in);
        }

        @Override
        public IgnoreInfo[] newArray(int size) {
            return new IgnoreInfo[size];
        }
    };
}
