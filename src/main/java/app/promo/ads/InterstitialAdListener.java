/*
 * Drives InterstitialAdManager's shared public state from interstitial events. Every close reports
 * true and preloads the next ad. Failed loads are retried until maxRetries, and then false is
 * reported. When a show is pending, a finished load dismisses the loading dialog and shows the ad,
 * waiting if needed until showDelay ms have passed since the request.
 */
package app.promo.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class InterstitialAdListener extends AdListener {

    public final InterstitialAdManager manager;

    public InterstitialAdListener(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClosed() {
        InterstitialAdManager.InterstitialCallback callback = manager.callback;
        if(callback != null) {
            callback.onResult(true);
        }

        // Preloading right after a close lets the next showAd display an ad at once.
        manager.loadAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Example with maxRetries 3: failures 1 and 2 reload, and the third stops and reports
        // false. failCount stays at 3, which tells showAd to reset it and load again.
        ++manager.failCount;
        if(manager.failCount < manager.maxRetries) {
            manager.loadAd();
        }
        else {
            // pendingShow stays set, so a load started by a later showAd still shows the ad when
            // it arrives.
            if(manager.pendingShow) {
                manager.loadingDialog.dismissSafely();
            }

            InterstitialAdManager.InterstitialCallback callback = manager.callback;
            if(callback != null) {
                callback.onResult(false);
            }
        }
    }

    @Override
    public void onAdLoaded() {
        // A successful load restores the full retry budget.
        manager.failCount = 0;
        if(manager.pendingShow) {
            manager.loadingDialog.dismissSafely();
            manager.pendingShow = false;
            long currentTime = System.currentTimeMillis();
            long delay = currentTime - manager.requestTime;
            // delay is the time already spent waiting. With showDelay 0, as showAd sets it, the
            // difference is at most zero and the ad shows at once. With showDelay 2000 and 500 ms
            // elapsed, the show is posted 1500 ms later.
            if(manager.showDelay - delay <= 0L) {
                manager.interstitial.show();
            }
            else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manager.interstitial.show();
                    }
                }, manager.showDelay - delay);
            }
        }
    }
}
