/* Stand-in for Google Mobile Ads' native ad loader: makes placeholder native ads locally. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;

public class AdLoader {
    /** Error code of a load that the server answered without an ad. */
    private static final int NO_FILL = 3;

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener,
            AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public void loadAds(AdRequest request, final int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (MobileAds.noFill) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(NO_FILL);
                    }
                }
            });
            return;
        }
        // The ads are built locally with no network request, unlike the real loader, which asks
        // the ad server for them.
        for (int i = 1; i <= count; i++) {
            String body = "Sponsored: ad " + i + " of " + count + " for " + adUnitId;
            NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.LTGRAY));
            final UnifiedNativeAd ad = new UnifiedNativeAd(body, Collections.singletonList(image), adListener);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeListener != null) {
                        nativeListener.onUnifiedNativeAdLoaded(ad);
                    }
                }
            });
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are ignored here, unlike the real AdLoader, which applies them to the native
         * ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeListener, adListener);
        }
    }
}
