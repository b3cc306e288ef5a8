/*
 * Turns each BillingStore callback into an AsyncResult that fails with the store's error or
 * completes with its data. Purchases are grouped in the purchases map by the key f() returns.
 * loadPurchases replaces the whole map, while requestPurchases and sendPurchases add to it through
 * keep. Since AsyncResult listeners run on the thread that completes them, they run on whatever
 * thread the store calls back on, and keep is synchronized for that reason.
 */
package app.trial;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task.AsyncResult;
import b.a.a.a.BillingStore;
import b.a.a.a.h;
import b.a.a.a.j;

/**
 * The app's side of billing: asks the store for purchases and product details, and keeps the
 * purchases it knows of, by product id.
 */
public class BillingManager {
    /**
     * Null until initBilling runs.
     */
    public static BillingManager instance;

    public Map<String, List<h>> purchases = new HashMap<>();

    /**
     * Each call replaces the instance with a fresh manager whose map is empty, dropping the
     * purchases the old one kept.
     */
    public static void initBilling(Context context, String publicKey) {
        instance = new BillingManager();
    }

    /**
     * Removing before adding means a purchase equal to one already in the list replaces it and
     * moves to the end rather than appearing twice. Equality is decided by h's equals.
     */
    public synchronized void keep(h purchase) {
        List<h> list = purchases.get(purchase.f());
        if (list == null) {
            list = new ArrayList<>();
            purchases.put(purchase.f(), list);
        }
        list.remove(purchase);
        list.add(purchase);
    }

    /**
     * Completes with the store's purchases by product id, which then replace the kept ones.
     */
    public AsyncResult<Map<String, List<h>>> loadPurchases(boolean force) {
        // No timeout is set and start() is not called, so the result stays pending until the store
        // calls back.
        final AsyncResult<Map<String, List<h>>> result = new AsyncResult<>();
        BillingStore.queryPurchases(new BillingStore.Callback<List<h>>() {
            @Override
            public void onResult(List<h> list, Exception error) {
                if (error != null) {
                    result.setError(error);
                    return;
                }
                // keep also locks this object, so holding the lock here keeps other callbacks from
                // writing to the map while it is being rebuilt.
                synchronized (BillingManager.this) {
                    // A new map drops kept purchases that the store no longer reports.
                    purchases = new HashMap<>();
                    for (h purchase : list) {
                        keep(purchase);
                    }
                }
                // The live map is handed out, so purchases kept later also show through this
                // result.
                result.setResult(purchases);
            }
        });
        return result;
    }

    /**
     * Launches the store's purchase of sku; the attribution and the two tokens travel with it.
     */
    public AsyncResult<List<h>> requestPurchases(Activity activity, String sku, String attributionJson,
                                                 String adIdToken, String channelToken) {
        final AsyncResult<List<h>> result = new AsyncResult<>();
        BillingStore.launchPurchase(activity, sku, attributionJson, adIdToken, channelToken, new BillingStore.Callback<List<h>>() {
            @Override
            public void onResult(List<h> made, Exception error) {
                // On error the result fails and none of the purchases are kept.
                if (error != null) {
                    result.setError(error);
                    return;
                }
                for (h purchase : made) {
                    keep(purchase);
                }
                result.setResult(made);
            }
        });
        return result;
    }

    /**
     * Acknowledges each purchase not acknowledged yet, and keeps it as acknowledged once the store
     * has taken it.
     */
    public void sendPurchases(List<h> list, String payload) {
        for (final h purchase : list) {
            // A purchase for which g() returns true sends no call.
            if (purchase.g()) {
                continue;
            }
            // Each call is asynchronous, so the loop does not wait: every eligible purchase is
            // sent at once, and each one's outcome is handled separately.
            BillingStore.acknowledge(purchase.d(), new BillingStore.Callback<Void>() {
                @Override
                public void onResult(Void value, Exception error) {
                    // A failed call leaves the kept entry as it was and is not retried.
                    if (error != null) {
                        return;
                    }
                    // An exception from building or keeping the copy is printed and swallowed, so
                    // the callback never throws.
                    try {
                        keep(new OverriddenProduct(purchase, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Completes with the store's details for sku, or fails with its error. Like the other results
     * here, it has no timeout.
     */
    public AsyncResult<j> fetchPurchaseDetails(String sku) {
        final AsyncResult<j> result = new AsyncResult<>();
        BillingStore.queryDetails(sku, new BillingStore.Callback<j>() {
            @Override
            public void onResult(j details, Exception error) {
                if (error != null) {
                    result.setError(error);
                } else {
                    result.setResult(details);
                }
            }
        });
        return result;
    }
}
