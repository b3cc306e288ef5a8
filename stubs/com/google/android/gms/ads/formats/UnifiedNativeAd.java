/* Stand-in for Google Mobile Ads' unified native ad: a body text and images, no icon. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    private final String body;
    private final List<NativeAd.Image> images;
    private final AdListener adListener;

    public UnifiedNativeAd(String body, List<NativeAd.Image> images, AdListener adListener) {
        this.body = body;
        this.images = Collections.unmodifiableList(new ArrayList<NativeAd.Image>(images));
        this.adListener = adListener;
    }

    public String getBody() {
        return body;
    }

    /**
     * This is always null here; the real ad returns its icon asset when it has one.
     */
    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return images;
    }

    AdListener getAdListener() {
        return adListener;
    }
}
