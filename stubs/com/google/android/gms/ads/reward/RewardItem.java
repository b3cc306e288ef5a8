/* Stand-in for Google Mobile Ads' reward item: what a watched rewarded ad grants. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
