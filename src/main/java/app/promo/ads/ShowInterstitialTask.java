/*
 * Shows the manager's interstitial when run. InterstitialAdManager posts it to the main looper.
 */
package app.promo.ads;

public class ShowInterstitialTask implements Runnable {

    public final InterstitialAdManager manager;

    public ShowInterstitialTask(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.interstitial.show();
    }
}
