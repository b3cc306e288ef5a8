/*
 * Fills the ad slot of a home pager page once the native ad arrives: it looks up the ad views
 * inside the page, copies the icon, first image and body text, and registers the image as the
 * clickable call-to-action view.
 */
package app.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torrato.clover.R;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    private final View adContainer;

    public NativeAdLoadedListener(HomePagerAdapter adapter, View adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = adContainer.findViewById(R.id.ad);
        ImageView image = adContainer.findViewById(R.id.ad_image);
        TextView desc = adContainer.findViewById(R.id.ad_desc);
        ImageView icon = adContainer.findViewById(R.id.ad_icon);
        // Icon and image are set only when the ad supplies them; otherwise those views keep their
        // current drawables.
        if (unifiedNativeAd.getIcon() != null) {
            icon.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        }
        if (unifiedNativeAd.getImages() != null && unifiedNativeAd.getImages().size() > 0) {
            image.setImageDrawable(unifiedNativeAd.getImages().get(0).getDrawable());
        }
        desc.setText(unifiedNativeAd.getBody());
        adView.setCallToActionView(image);
        // Set last, once its asset views are registered.
        adView.setNativeAd(unifiedNativeAd);
    }
}
