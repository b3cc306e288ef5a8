/* Stand-in for Google Mobile Ads' native ad view: a FrameLayout that keeps its ad and asset views. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAdView extends FrameLayout {
    private UnifiedNativeAd nativeAd;
    private View callToActionView;
    private View clickConfirmingView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tracks clicks on the asset views registered so far; views registered later are not tracked. */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
        View view = callToActionView;
        if (view == null) {
            return;
        }
        // A click on the call to action counts as an ad click for the ad shown at that time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedNativeAd ad = nativeAd;
                final AdListener listener = ad == null ? null : ad.getAdListener();
                if (listener == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked();
                    }
                });
            }
        });
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setCallToActionView(View view) {
        if (callToActionView != null && callToActionView != view) {
            callToActionView.setOnClickListener(null);
        }
        callToActionView = view;
    }

    public void setClickConfirmingView(View view) {
        clickConfirmingView = view;
    }
}
