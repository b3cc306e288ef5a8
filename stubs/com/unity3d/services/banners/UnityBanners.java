/* Stand-in for Unity Ads' banners: makes a plain solid-colour banner view locally. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {
    private static IUnityBannerListener bannerListener;
    private static BannerPosition bannerPosition = BannerPosition.BOTTOM_CENTER;

    private UnityBanners() {
    }

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static void setBannerPosition(BannerPosition position) {
        bannerPosition = position;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        final BannerPosition position = bannerPosition;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IUnityBannerListener listener = bannerListener;
                if (listener == null) {
                    return;
                }
                if (activity == null) {
                    listener.onUnityBannerError("No activity to show banner " + placementId + " in");
                    return;
                }
                listener.onUnityBannerLoaded(placementId, makeBanner(activity, placementId, position));
            }
        });
    }

    /**
     * This builds a local TextView labelled Banner instead of a served ad. A click only reports
     * onUnityBannerClick, unlike a real Unity banner, whose click also opens the advertised
     * content.
     */
    private static View makeBanner(Activity activity, final String placementId, BannerPosition position) {
        TextView banner = new TextView(activity);
        banner.setText("Banner");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setGravity(Gravity.CENTER);
        int gravity = position == null ? BannerPosition.BOTTOM_CENTER.getGravity() : position.getGravity();
        banner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        IUnityBannerListener listener = bannerListener;
                        if (listener != null) {
                            listener.onUnityBannerClick(placementId);
                        }
                    }
                });
            }
        });
        return banner;
    }
}
