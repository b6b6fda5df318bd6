/*
 * Bundles an ad type code with a LocalAd and a native ad view.
 */
package com.evvalin.mobilecleaner.model;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdInfo {
    public int adType;
    public LocalAd localAd;
    public UnifiedNativeAdView nativeView;
}
