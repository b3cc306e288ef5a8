/*
 * Owns one AdMob interstitial through a static singleton. Construction attaches
 * InterstitialAdListener and starts the first load. showAd posts a show to the main looper when an
 * ad is ready. Otherwise it sets pendingShow and opens a loading dialog, and the listener later
 * dismisses that dialog and shows the ad. Fields are public because the listener reads and updates
 * failCount, pendingShow, requestTime, showDelay, loadingDialog and callback.
 */
package app.promo.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torrato.clover.app.CloverApplication;

import ui.dialog.BaseDialogFragment;
import ui.dialog.LoadingDialogFragment;

public class InterstitialAdManager {
    public interface InterstitialCallback {
        void onResult(boolean success);
    }

    public int failCount;
    public InterstitialCallback callback;
    public InterstitialAd interstitial;
    public boolean pendingShow;
    public long requestTime;
    public long showDelay;
    public int maxRetries = 3;
    /**
     * Built when the class loads, which needs CloverApplication.instance already set, since the
     * constructor creates the ad with it.
     */
    public static InterstitialAdManager instance = new InterstitialAdManager();
    public LoadingDialogFragment loadingDialog;

    public InterstitialAdManager() {
        interstitial = new InterstitialAd(CloverApplication.instance);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The listener is attached before loadAd, so the first load's callbacks are received.
        interstitial.setAdListener(new InterstitialAdListener(this));
        loadAd();
    }

    public final void loadAd() {
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void showAd() {
        requestTime = System.currentTimeMillis();
        // A zero delay makes both the post below and the listener's wait check show at once.
        showDelay = 0;
        if(interstitial.isLoaded()) {
            new Handler(Looper.getMainLooper()).postDelayed(new ShowInterstitialTask(this), showDelay);
        }
        else {
            // show a loading dialog until the listener shows the ad
            pendingShow = true;
            // Any earlier loading dialog is dismissed before the reference is replaced, so only
            // one stays open.
            BaseDialogFragment dialog = loadingDialog;
            if(dialog != null) {
                dialog.dismissSafely();
            }

            loadingDialog = new LoadingDialogFragment();
            loadingDialog.showInCurrentActivity();
            // Once retries ran out, no load is in flight, so the counter resets and loading
            // restarts. Below that limit, the listener's own retries are still running.
            if(failCount >= maxRetries) {
                failCount = 0;
                loadAd();
            }
        }
    }
}
