package com.evvalin.mobilecleaner.model;

import android.graphics.drawable.Drawable;

/**
 * Holds a name, a service string and an icon.
 */
public class ServiceModel {
    public String name;
    public String service;
    public Drawable icon;
}
