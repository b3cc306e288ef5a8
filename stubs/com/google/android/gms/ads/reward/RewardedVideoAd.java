/* Stand-in for Google Mobile Ads' rewarded video: loads locally, plays once per load. */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    /** Test switch: while true, a shown ad is closed before its end, with no reward. */
    public static boolean skipped;

    /** Error code of a load that the server answered without an ad. */
    private static final int NO_FILL = 3;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Use MobileAds.getRewardedVideoAdInstance, which keeps one for the process. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit id is ignored here, unlike the real SDK, which uses it to request an ad.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = !MobileAds.noFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                RewardedVideoAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (fill) {
                    l.onRewardedVideoAdLoaded();
                } else {
                    l.onRewardedVideoAdFailedToLoad(NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * No video plays: every callback is posted at once, unlike the real ad, which calls them as
     * the user watches.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final boolean watchedToEnd = !skipped;
        // This reward has no type or amount, unlike the real RewardItem, which has getType and
        // getAmount.
        final RewardItem reward = new RewardItem() {
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
            }
        });
        if (watchedToEnd) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewarded(reward);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoCompleted();
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
