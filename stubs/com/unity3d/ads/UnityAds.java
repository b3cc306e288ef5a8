/* Stand-in for Unity Ads' entry point: initialises locally and reports its placement ready. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    /** The placement reported ready after initialisation. */
    private static final String PLACEMENT_ID = "video";

    /**
     * This enum is empty here, unlike Unity Ads, whose FinishState has ERROR, SKIPPED and
     * COMPLETED.
     */
    public enum FinishState {
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    private UnityAds() {
    }

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener listener,
            boolean testMode) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Game id is empty");
                } else {
                    listener.onUnityAdsReady(PLACEMENT_ID);
                }
            }
        });
    }
}
