/*
 * Starts the Mobile Ads SDK for the given context, before ads are requested.
 */
package app.promo.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdsInitializer {
    public static void initialize(Context context) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
    }
}
