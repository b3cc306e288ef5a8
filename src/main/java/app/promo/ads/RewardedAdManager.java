/*
 * Wraps the SDK's shared rewarded video instance and acts as its listener. showRewardedAd shows a
 * loaded ad, or sets pendingShow and opens a loading dialog until onRewardedVideoAdLoaded shows
 * it. onRewarded stores the reward. A close, or a third failed load in a row, goes to
 * notifyResult, which dismisses the dialog, reports to the callback only while awaitingResult is
 * set, clears the flags and reloads while fewer than 3 failures have occurred.
 */
package app.promo.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.torrato.clover.app.CloverApplication;

import ui.dialog.BaseDialogFragment;
import ui.dialog.LoadingDialogFragment;

public class RewardedAdManager implements RewardedVideoAdListener {
    public interface RewardCallback {
        void onResult(boolean rewarded);
    }

    public String adUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Set from showRewardedAd until notifyResult. Results that arrive outside that window do not
     * reach the callback.
     */
    public boolean awaitingResult;
    public RewardCallback callback;
    public int failCount;
    public LoadingDialogFragment loadingDialog;
    public boolean pendingShow;
    /**
     * Non-null only if onRewarded ran since the last load. A close without a reward therefore
     * reports false.
     */
    public RewardItem reward;
    public RewardedVideoAd rewardedVideoAd;
    public boolean shown;

    public RewardedAdManager() {
        initAd();
    }

    public void initAd() {
        // The first call fetches the instance, attaches this listener and loads right away. Later
        // calls re-attach the listener and post the isLoaded check and load to the main looper.
        if(rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(CloverApplication.instance);
            rewardedVideoAd.setRewardedVideoAdListener(this);
            if(!rewardedVideoAd.isLoaded()) {
                loadRewardedAd();
            }
        }
        else {
            rewardedVideoAd.setRewardedVideoAdListener(this);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(rewardedVideoAd == null) {
                        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(CloverApplication.instance);
                    }

                    rewardedVideoAd.setRewardedVideoAdListener(RewardedAdManager.this);
                    if(!rewardedVideoAd.isLoaded()) {
                        loadRewardedAd();
                    }
                }
            });
        }
    }

    public final void loadRewardedAd() {
        // Clearing first keeps a reward from an earlier ad from counting for this one.
        reward = null;
        rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        this.reward = reward;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        this.notifyResult(reward != null);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errCode) {
        shown = false;
        ++failCount;
        // Example: failures 1 and 2 call initAd, which reloads. The third reports false instead,
        // and failCount stays at 3, which blocks the reload in notifyResult until showRewardedAd
        // starts one.
        if(failCount < 3) {
            initAd();
        }
        else {
            this.notifyResult(false);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        failCount = 0;
        // Only a waiting show starts here, and its loading dialog was created by showRewardedAd.
        // Otherwise the loaded ad waits for showRewardedAd.
        if(pendingShow) {
            shown = true;
            loadingDialog.dismissSafely();
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    public final void notifyResult(boolean rewarded) {
        // The dialog is dismissed even when no show was pending.
        BaseDialogFragment dialog = loadingDialog;
        if(dialog != null) {
            dialog.dismissSafely();
        }

        RewardCallback listener = callback;
        // The callback is told only while a showRewardedAd request is open.
        if((listener != null) && (awaitingResult)) {
            listener.onResult(rewarded);
        }

        // With an existing instance, initAd posts its load. That way the flags below are cleared
        // before any new load callback runs. After the third failure in a row nothing reloads
        // until showRewardedAd.
        if(failCount < 3) {
            this.initAd();
        }
        awaitingResult = false;
        pendingShow = false;
    }

    public void showRewardedAd() {
        shown = false;
        awaitingResult = true;
        // With no instance, initAd creates one, so the isLoaded check below always has an object.
        if(rewardedVideoAd == null) {
            initAd();
        }
        else {
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }

        if(rewardedVideoAd.isLoaded()) {
            shown = true;
            // A ready ad is shown at once with no loading dialog. Its close later reaches
            // notifyResult.
            rewardedVideoAd.show();
        }
        else {
            // show a loading dialog until the ad has loaded
            pendingShow = true;
            BaseDialogFragment dialog = loadingDialog;
            if(dialog != null) {
                dialog.dismissSafely();
            }

            loadingDialog = new LoadingDialogFragment();
            loadingDialog.showInCurrentActivity();
            // After three failures no load is running, so one starts here. failCount is not reset,
            // so one more failure makes it 4 and reports false at once.
            if(failCount >= 3) {
                this.loadRewardedAd();
            }
        }
    }
}
