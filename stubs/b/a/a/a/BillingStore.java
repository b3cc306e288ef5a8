/*
 * Stand-in for the store behind the billing library (Google Play's billing service), which can't
 * be had here. It answers unpaid: it holds no purchases and no product details, and a purchase
 * fails as billing unavailable, unless a test's own call has put purchases or details in it or
 * set grantPurchases. Answers come later on the main looper.
 */
package b.a.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingStore {
    public interface Callback<T> {
        void onResult(T value, Exception error);
    }

    public static final List<h> purchases = Collections.synchronizedList(new ArrayList<h>());
    public static final Map<String, j> details = Collections.synchronizedMap(new HashMap<String, j>());
    public static boolean grantPurchases;

    private static <T> void answer(final Callback<T> callback, final T value, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value, error);
            }
        });
    }

    public static void queryPurchases(Callback<List<h>> callback) {
        answer(callback, (List<h>) new ArrayList<>(purchases), null);
    }

    /**
     * Buys sku for the user, recording the payload and the two obfuscated ids on the purchase.
     */
    public static void launchPurchase(Activity activity, String sku, String payload, String accountId,
                                      String profileId, Callback<List<h>> callback) {
        if (!grantPurchases) {
            answer(callback, null, new IllegalStateException("Billing unavailable (response code 3)"));
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", activity.getPackageName())
                    .put("productId", sku)
                    .put("purchaseState", 1)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false)
                    .put("developerPayload", payload)
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId);
            h purchase = new h(json.toString(), "");
            purchases.add(purchase);
            List<h> made = new ArrayList<>();
            made.add(purchase);
            answer(callback, made, null);
        } catch (Exception e) {
            answer(callback, null, e);
        }
    }

    public static void acknowledge(String purchaseToken, Callback<Void> callback) {
        synchronized (purchases) {
            for (int i = 0; i < purchases.size(); i++) {
                h purchase = purchases.get(i);
                if (purchase.d().equals(purchaseToken)) {
                    try {
                        purchases.set(i, new h(new JSONObject(purchase.json).put("acknowledged", true).toString(), purchase.signature));
                        answer(callback, null, null);
                    } catch (Exception e) {
                        answer(callback, null, e);
                    }
                    return;
                }
            }
        }
        answer(callback, null, new IllegalArgumentException("Item not owned (response code 8)"));
    }

    public static void queryDetails(String sku, Callback<j> callback) {
        j product = details.get(sku);
        answer(callback, product, product == null ? new IllegalArgumentException("No details for " + sku) : null);
    }
}
