/*
 * Locally defined ad: an activity class, title and content text, and an image resource.
 */
package com.evvalin.mobilecleaner.model;

public class LocalAd {
    public Class activityClass;
    public String title;
    public String content;
    public int imageRes;
}
