/*
 * Shows a dialog at 90% of screen width with one text button and an ad slot. The button dismisses
 * the dialog and then runs dismissAction. When the view is created, the dialog binds its ad views
 * and requests one AdMob native ad, whose icon or first image, body and click areas fill the
 * native ad view. If that load fails, it registers a static Unity banner listener and adds the
 * loaded banner to bannerContainer. onDestroyView clears that listener. Set text before the view
 * is created, since it is read only then.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;
import com.torrato.clover.R;

import ui.dialog.BaseDialogFragment;
import app.lorvinia.ActivityTracker;

public class UnlockDialog extends BaseDialogFragment {

    public View ctaView;
    public TextView clickView;
    public ImageView adImage;
    public TextView adBody;
    public UnifiedNativeAdView nativeAdView;
    public FrameLayout bannerContainer;
    /**
     * This is the func button's label. It is copied into the view only in onCreateView, so a later
     * change does not show.
     */
    public String text;
    /**
     * Read at tap time, so it may be set after the view exists. If it is null, the tap only
     * dismisses the dialog.
     */
    public Runnable dismissAction;

    public UnlockDialog() {
        super(R.layout.dialog_main_unlock);
    }

    @Override
    public void adjustLayoutParams(WindowManager.LayoutParams params) {
        // Example: on a 1080-pixel-wide screen the width is (int)(1080 * 0.9) = 972 pixels, with
        // the cast truncating any fraction.
        params.width = (int) (getScreenWidth() * 0.9F);
    }

    /**
     * The callbacks write into adImage, adBody, nativeAdView and the click views, so this runs
     * only after onCreateView has found them.
     */
    public void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(getContext(), "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // An ad with neither an icon nor images leaves adImage with whatever the
                        // layout gave it.
                        if(unifiedNativeAd.getIcon() != null) {
                            adImage.setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                        }

                        // the first main image, if any, replaces the icon
                        if(unifiedNativeAd.getImages() != null && unifiedNativeAd.getImages().size() > 0) {
                            NativeAd.Image image = unifiedNativeAd.getImages().get(0);
                            adImage.setImageDrawable(image.getDrawable());
                        }

                        adBody.setText(unifiedNativeAd.getBody());
                        // clickView confirms clicks, and ctaView is the area that triggers the
                        // call to action. They are registered before the ad is set, so their taps
                        // count as ad clicks.
                        nativeAdView.setClickConfirmingView(clickView);
                        nativeAdView.setCallToActionView(ctaView);
                        nativeAdView.setNativeAd(unifiedNativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        System.out.println("ad clicked");
                    }

                    // Any load failure, whatever the error code, switches to the Unity banner. The
                    // native ad is not retried.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // fall back to a Unity banner
                        loadBanner();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        // Requests exactly one ad per call.
        adLoader.loadAds(new AdRequest.Builder().build(), 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout passed to its constructor, and every lookup below
        // needs those ids in it.
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        nativeAdView = ret.findViewById(R.id.unifiedNativeAdView2);
        adImage = ret.findViewById(R.id.ad_image);
        adBody = ret.findViewById(R.id.textView8);
        clickView = ret.findViewById(R.id.button);
        ctaView = ret.findViewById(R.id.ad_content);
        bannerContainer = ret.findViewById(R.id.ad_image_layout);
        TextView funcView = ret.findViewById(R.id.func);
        funcView.setText(text);
        funcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismissal is requested first, and then the action runs.
                dismissSafely();
                Runnable action = dismissAction;
                if(action != null){
                    action.run();
                }
            }
        });
        // Loading starts only after every ad view is bound, so no callback finds a null field.
        loadNativeAd();
        return ret;
    }

    /**
     * UnityBanners keeps one listener for the whole process, so each call replaces any earlier
     * one. The banner is loaded against the activity that ActivityTracker reports on top, which
     * may not be this dialog's host.
     */
    public void loadBanner() {
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerClick(String s) {
                System.out.println("onUnityBannerClick " + s);
            }

            @Override
            public void onUnityBannerError(String s) {
                System.out.println("onUnityBannerError " + s);
            }

            @Override
            public void onUnityBannerHide(String s) {
                System.out.println("onUnityBannerHide " + s);
            }

            @Override
            public void onUnityBannerLoaded(String s, View view) {
                // Each loaded banner is appended, so repeated loads add more children to
                // bannerContainer.
                bannerContainer.addView(view);
                System.out.println("onUnityBannerLoaded " + s);
            }

            @Override
            public void onUnityBannerShow(String s) {
                System.out.println("onUnityBannerShow " + s);
            }

            @Override
            public void onUnityBannerUnloaded(String s) {
                System.out.println("onUnityBannerUnloaded " + s);
            }
        });
        UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
        UnityBanners.loadBanner(ActivityTracker.instance.getTopActivity(), "banner");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner listener is static: drop it so a late banner doesn't reach this dialog's views.
        UnityBanners.setBannerListener(null);
    }
}
