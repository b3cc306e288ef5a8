/*
 * Gathers attribution data for purchases and reports started trials to analytics. The constructor
 * fetches the advertising id through HandlerScheduler.post and completes adIdResult. getInstance
 * creates the one shared instance and starts BillingManager once. fetchPurchases waits for the id
 * if it is still pending, then passes the attribution JSON and the "A:" ad-id and "C:" channel
 * tokens to BillingManager.requestPurchases. Successful requests and non-empty refreshes pass
 * their purchase list to logStartTrial, which looks up details for the first purchase and logs a
 * Branch START_TRIAL event plus a "StartTrial" app event; the static adId is shared by every token
 * and JSON builder.
 */
package app.trial;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torrato.clover.app.CloverApplication;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.common.core.task.HandlerScheduler;
import app.task.AsyncResult;
import app.lorvinia.LorviNiaInitializer;

public class AttributionManager {
    /**
     * Set only inside getInstance; the outer null check there reads it without holding the lock.
     */
    public static AttributionManager instance;
    /**
     * Static, so every instance shares it. It is null until the scheduled lookup runs, then ""
     * until getId() returns, and it stays "" if the lookup throws.
     */
    public static String adId;
    /**
     * Completes with the id on success or with a null error on failure; fetchPurchases reads its
     * completed flag to decide whether to defer the billing request.
     */
    public AsyncResult<String> adIdResult;

    /**
     * The static block maps these digits and their lower-case forms into HEX_VALUES.
     */
    public static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
    // Lookup table from hex digit character to its value
    public static final int[] HEX_VALUES = new int[256];

    // Decodes a hex string; an odd-length input gets a trailing "0"
    private static byte[] decodeHex(String ascii) {
        // Null and empty input both give an empty array rather than throwing.
        int count = ascii == null ? 0 : ascii.length();
        if (count == 0) {
            return new byte[0];
        }
        else if (count % 2 != 0) {
            // Padding makes the last digit a high nibble: "abc" becomes "abc0" and decodes to
            // 0xAB, 0xC0.
            ascii = ascii + "0";
            count++;
        }

        byte[] raw = new byte[count / 2];
        for (int i = 0; i < count; i += 2) {
            char c1 = ascii.charAt(i);
            char c2 = ascii.charAt(i + 1);
            // Each pair puts its first digit in the high four bits, e.g. "7f" gives (7 << 4) | 15
            // = 0x7F. Non-hex characters below 256 read as 0 from the table.
            raw[i >> 1] = (byte) ((HEX_VALUES[c1] << 4) | HEX_VALUES[c2]);
        }

        return raw;
    }

    static {
        Pattern.compile("[^ 　\\x01-\\x1f\\x7f\\u205f-\\u206f\\u2028-\\u202f\\u2000-\\u200f]+");
        // Every slot starts at 0, so only the hex digit characters get non-zero values.
        java.util.Arrays.fill(HEX_VALUES, 0);
        for (int i = 0, len = HEX_DIGITS.length; i < len; i++) {
            // Both cases are written, so 'B' and 'b' both map to 11; for '0'–'9' the two writes
            // hit the same slot.
            HEX_VALUES[HEX_DIGITS[i].charAt(0)] = (byte) i;
            HEX_VALUES[HEX_DIGITS[i].toLowerCase().charAt(0)] = (byte) i;
        }
    }

    /**
     * The lookup is posted rather than run inline, so constructing the manager (and so
     * getInstance) does not wait for it.
     */
    public AttributionManager() {
        adIdResult = new AsyncResult<>();
        HandlerScheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Resetting to "" first means a lookup that throws leaves getAdIdToken returning
                // null and the JSON carrying an empty aaid.
                adId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CloverApplication.instance);
                    adId = adInfo.getId();
                    // A 5000 timeout is set and start() called only when no timeout was set
                    // earlier, and this happens before the result is delivered.
                    if (adIdResult.timeout == 0) {
                        adIdResult.timeout = 5000;
                        adIdResult.start();
                    }
                    adIdResult.setResult(adId);
                }
                catch (Exception ignored) { adIdResult.setError(null); }
            }
        });
    }

    /**
     * Returns true as soon as any entry's list is non-empty; an empty map, or one whose lists are
     * all empty, gives false.
     */
    public boolean hasPurchases() {
        Map<String, List<b.a.a.a.h>> purchases = BillingManager.instance.purchases;
        for (Map.Entry<String, List<b.a.a.a.h>> entry : purchases.entrySet()) {
            if (!entry.getValue().isEmpty()) { return true; }
        }
        return false;
    }

    /**
     * Double-checked locking: the inner check stops two threads that both saw null from creating
     * two managers.
     */
    public static AttributionManager getInstance() {
        if (instance == null) {
            synchronized (AttributionManager.class) {
                if (instance == null) {
                    // The instance is assigned before billing starts and is kept even if
                    // initBilling throws, so billing setup is tried only on the first call.
                    instance = new AttributionManager();
                    try {
                        BillingManager.initBilling(CloverApplication.instance, "YOUR_BILLING_PUBLIC_KEY");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Hyphens are removed and the hex pairs packed into bytes, so a 36-character id with four
     * hyphens becomes 32 digits, 16 bytes and 22 Base64 characters after "A:". Returns null when
     * adId is null or empty.
     */
    public final String getAdIdToken() {
        if (TextUtils.isEmpty(adId)) { return null; }
        String code = adId.replace("-", "");
        return "A:" + Base64.encodeToString(decodeHex(code), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Reads the stored "adChannel" preference, or "NULL" when it is absent, and Base64-encodes its
     * default-charset bytes with no padding or line breaks; the fallback yields "C:TlVMTA".
     */
    public final String getChannelToken() {
        String channel = PreferenceManager.getDefaultSharedPreferences(CloverApplication.instance).getString("adChannel", "NULL");
        return "C:" + Base64.encodeToString(channel.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Uses the same "adChannel" preference and "NULL" fallback as getChannelToken, but stores the
     * text as is. When adId is null, org.json's put removes the "aaid" key instead of writing a
     * null.
     */
    public final String buildAttributionJson() {
        String referrer = PreferenceManager.getDefaultSharedPreferences(CloverApplication.instance).getString("adChannel", "NULL");
        JSONObject json = new JSONObject();
        try {
            json.put("adChannel", referrer);
            json.put("aaid", adId);
            return json.toString();
        } catch (Exception ignored) { }
        // Fallback used when building the JSON throws.
        return "{}";
    }

    /**
     * Static form of buildAttributionJson, called from the deferred listener in fetchPurchases.
     */
    public static String getAttributionJson(AttributionManager manager) {
        return manager.buildAttributionJson();
    }

    /**
     * Reloads purchases with loadPurchases(false). The returned result is filled through mapTo,
     * whose mapper gives true for a non-empty map and false for a null or empty one.
     */
    public AsyncResult<Boolean> refreshPurchases() {
        AsyncResult<Boolean> result = new AsyncResult<>();
        AsyncResult<Map<String, List<b.a.a.a.h>>> fetchResult = BillingManager.instance.loadPurchases(false);
        fetchResult.addListener(new AsyncResult.AsyncResultListener<Map<String, List<b.a.a.a.h>>>() {
            @Override
            public void onComplete(AsyncResult<Map<String, List<b.a.a.a.h>>> asyncResult) {
                if (asyncResult.isSuccess()) {
                    Map<String, List<b.a.a.a.h>> purchases = asyncResult.result;
                    if (purchases != null) {
                        // Each key's list goes to sendPurchases with an empty second argument, one
                        // call per key.
                        for (String sku : purchases.keySet()) {
                            List<b.a.a.a.h> products = purchases.get(sku);
                            BillingManager.instance.sendPurchases(products, "");
                        }
                    }
                    // Only the list under the first key in the map's iteration order goes to
                    // logStartTrial, which itself uses only that list's first purchase.
                    if (asyncResult.result != null && asyncResult.result.size() > 0) {
                        forwardPurchases(AttributionManager.this, asyncResult.result.values().iterator().next());
                    }
                }
            }
        });
        fetchResult.mapTo(result, new AsyncResult.AsyncResultMapper() {
            @Override
            public Object apply(Object value) {
                // Only the map's size counts, so a map holding one key with an empty list still
                // maps to true.
                Map map = (Map) value;
                if (map != null && map.size() > 0) { return true; }
                return false;
            }
        });
        return result;
    }

    /**
     * Static wrapper the anonymous listeners use to call logStartTrial on the given manager.
     */
    public static void forwardPurchases(AttributionManager manager, List<b.a.a.a.h> purchases) {
        manager.logStartTrial(purchases);
    }

    /**
     * Requests purchases for one SKU with the attribution data attached. If the advertising id is
     * still pending, the request is deferred and a new result is returned that mirrors the
     * request's success, cancellation or error; otherwise BillingManager's own result is returned
     * with a logging listener added.
     */
    public AsyncResult<List<b.a.a.a.h>> fetchPurchases(final Activity activity, final String sku) {
        if (!adIdResult.completed) {
            // Wait for the advertising id before requesting
            final AsyncResult<List<b.a.a.a.h>> outcome = new AsyncResult<>();
            adIdResult.addListener(new AsyncResult.AsyncResultListener<String>() {
                @Override
                public void onComplete(AsyncResult<String> asyncResult) {
                    // The JSON and tokens are built inside this listener, after adIdResult
                    // completes, so they carry whatever adId then holds; after a failed lookup
                    // that is "", and getAdIdToken passes null.
                    BillingManager.instance.requestPurchases(activity, sku, getAttributionJson(AttributionManager.this), getAdIdToken(), getChannelToken()).addListener(new AsyncResult.AsyncResultListener<List<b.a.a.a.h>>() {
                        @Override
                        public void onComplete(AsyncResult<List<b.a.a.a.h>> fetchResult) {
                            if (fetchResult.isSuccess()) {
                                // The caller's outcome is completed first, then the same list goes
                                // to trial logging.
                                outcome.setResult(fetchResult.result);
                                forwardPurchases(AttributionManager.this, fetchResult.result);
                            } else if (fetchResult.cancelled) {
                                outcome.cancel();
                            } else {
                                outcome.setError(fetchResult.error);
                            }
                        }
                    });
                }
            });
            return outcome;
        } else {
            // The id has already resolved, so the request is sent at once with the same three
            // attribution values.
            AsyncResult<List<b.a.a.a.h>> fetchResult = BillingManager.instance.requestPurchases(activity, sku, buildAttributionJson(), getAdIdToken(), getChannelToken());
            fetchResult.addListener(new AsyncResult.AsyncResultListener<List<b.a.a.a.h>>() {
                @Override
                public void onComplete(AsyncResult<List<b.a.a.a.h>> asyncResult) {
                    // Only success triggers trial logging; errors and cancellation reach the
                    // caller through the returned fetchResult.
                    if (asyncResult.isSuccess()) {
                        forwardPurchases(AttributionManager.this, asyncResult.result);
                    }
                }
            });
            return fetchResult;
        }
    }

    /**
     * Logs a started trial for the first purchase only. Its f() value is passed to
     * fetchPurchaseDetails, and both events are sent from a success listener, so a failed details
     * lookup logs nothing.
     */
    public final void logStartTrial(List<b.a.a.a.h> products) {
        // An empty list returns before any lookup; products must not be null.
        if (products.size() == 0) { return; }
        final b.a.a.a.h product = products.get(0);

        AsyncResult<b.a.a.a.j> detailsResult = BillingManager.instance.fetchPurchaseDetails(product.f());
        detailsResult.addSuccessListener(new AsyncResult.AsyncResultListener<b.a.a.a.j>() {
            @Override
            public void onComplete(AsyncResult<b.a.a.a.j> asyncResult) {
                b.a.a.a.j details = asyncResult.result;
                String currency = details.b();
                // A null or empty currency code falls back to "USD", and the code is upper-cased
                // before CurrencyType.getValue maps it.
                if (TextUtils.isEmpty(currency)) { currency = "USD"; }
                currency = currency.toUpperCase();
                // Price is reported in micros
                new io.branch.referral.util.BranchEvent(io.branch.referral.util.BRANCH_STANDARD_EVENT.START_TRIAL)
                        .setTransactionID(product.a())
                        .setCurrency(io.branch.referral.util.CurrencyType.getValue(currency))
                        .setRevenue(details.a() / 1_000_000.0)
                        .setDescription(details.c())
                        .logEvent(CloverApplication.instance);

                // purchase is the same object as details. The bundle's currency comes from
                // purchase.b() as returned, without the "USD" fallback or the upper-casing applied
                // above.
                b.a.a.a.j purchase = asyncResult.result;
                Bundle params = new Bundle();
                params.putString("fb_order_id", product.a());
                params.putString("fb_currency", purchase.b());
                params.putString("fb_subscription_id", purchase.c());
                b.f.b0.l logger = LorviNiaInitializer.appEventsLogger;
                // The second event is skipped while appEventsLogger is null.
                if (logger != null) {
                    // Revenue is converted from micros as for the Branch event, so 2990000 gives
                    // 2.99.
                    logger.a.a("StartTrial", purchase.a() / 1_000_000.0, params);
                }
            }
        });
    }

}
