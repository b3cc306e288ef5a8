package com.torrato.clover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.common.core.task.HandlerScheduler;
import app.lorvinia.ActivityTracker;
import app.promo.ads.InterstitialAdManager;
import app.trial.BillingManager;
import b.a.a.a.BillingStore;
import b.a.a.a.h;
import b.a.a.a.j;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.torrato.clover.pay.PayContentActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Puts back the process-wide state that outlives one test, and runs the app's queued work.
 */
public final class TestSupport {

    public static void reset() {
        ActivityTracker.instance.activityStack.clear();
        PayContentActivity.isPaid = false;
        BillingStore.purchases.clear();
        BillingStore.details.clear();
        BillingStore.grantPurchases = false;
        if (BillingManager.instance != null) {
            BillingManager.instance.purchases.clear();
        }
        MobileAds.noFill = false;
        RewardedVideoAd.skipped = false;
        InterstitialAdManager ads = InterstitialAdManager.instance;
        ads.failCount = 0;
        ads.pendingShow = false;
        ads.callback = null;
        ads.loadingDialog = null;
        // A load answered in an earlier test is gone with that test's looper: start from no ad.
        ReflectionHelpers.setField(ads.interstitial, "loaded", false);
        ads.loadAd();
        ReflectionHelpers.setField(MobileAds.getRewardedVideoAdInstance(RuntimeEnvironment.getApplication()), "loaded", false);
    }

    /** Runs what the background scheduler and the main looper have queued. */
    public static void idle() {
        CountDownLatch done = new CountDownLatch(1);
        HandlerScheduler.getInstance().post(done::countDown);
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A purchase held by the store, as a test's own call puts it there. */
    public static h holdPurchase(String sku, long priceMicros, String currency) throws Exception {
        h purchase = new h("{\"orderId\":\"GPA.1\",\"productId\":\"" + sku
                + "\",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "sig");
        BillingStore.purchases.add(purchase);
        BillingStore.details.put(sku, new j("{\"productId\":\"" + sku + "\",\"price_amount_micros\":"
                + priceMicros + ",\"price_currency_code\":\"" + currency + "\"}"));
        return purchase;
    }
}
