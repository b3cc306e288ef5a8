/*
 * Receives ad-loader events for home pager ads; load failures and ad clicks cause no reaction.
 */
package app.banner;

import com.google.android.gms.ads.AdListener;

public class HomeAdListener extends AdListener {

    public HomeAdListener(HomePagerAdapter adapter) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdClicked() {
    }
}
