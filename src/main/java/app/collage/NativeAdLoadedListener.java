package app.collage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.torrato.clover.R;
import com.torrato.clover.collage.EditCollageActivity;

/**
 * Shows a loaded native ad in the ad area of the collage screen.
 */
public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final EditCollageActivity activity;

    public NativeAdLoadedListener(EditCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        UnifiedNativeAdView adView = activity.findViewById(R.id.ad);
        ImageView image = activity.findViewById(R.id.ad_image);
        TextView desc = activity.findViewById(R.id.ad_desc);
        if (unifiedNativeAd.getImages() != null && unifiedNativeAd.getImages().size() > 0) {
            image.setImageDrawable(unifiedNativeAd.getImages().get(0).getDrawable());
        }
        desc.setText(unifiedNativeAd.getBody());
        // Tapping the image counts as the ad click.
        adView.setCallToActionView(image);
        // Set last, once its asset views are registered.
        adView.setNativeAd(unifiedNativeAd);
        adView.setVisibility(View.VISIBLE);
    }
}
