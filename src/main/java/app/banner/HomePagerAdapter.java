/*
 * Feeds a ViewPager a long fixed run of pages that cycle through three guide images and, unless
 * noAds is set, one native-ad slot after them. Page views removed by destroyItem are queued and
 * reused by instantiateItem, so one view serves many positions over time. The public paused flag,
 * handler and viewPager are read by AutoScrollTask to step the pager forward. The pay button on
 * each page is hidden or shown by purchase checks run through PayContentActivity.
 */
package app.banner;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lorvinia.ActivityTracker;
import app.trial.ResultCallback;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.torrato.clover.R;
import com.torrato.clover.app.CloverApplication;
import com.torrato.clover.pay.PayContentActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomePagerAdapter extends PagerAdapter {
    public boolean noAds;
    public LinkedList<ViewGroup> recycledPages = new LinkedList<>();
    public ViewPager viewPager;

    /**
     * Starts true, so an AutoScrollTask posted to handler returns without scrolling until
     * something clears this flag.
     */
    public boolean paused = true;
    /**
     * Bound to the looper of the thread that builds the adapter; AutoScrollTask reposts itself on
     * it.
     */
    public Handler handler = new Handler();
    public Runnable autoScrollTask;

    public List<Integer> guideImages = new ArrayList<>();

    public HomePagerAdapter(boolean noAds, ViewPager viewPager) {
        this.noAds = noAds;
        this.viewPager = viewPager;
        // Registering before the images are added works because getCount is a constant 120 and
        // does not read guideImages.
        viewPager.setAdapter(this);
        // The guides show with or without ads; noAds only drops the ad slot.
        guideImages.add(R.drawable.home_guide_1);
        guideImages.add(R.drawable.home_guide_2);
        guideImages.add(R.drawable.home_guide_3);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        recycledPages.add((ViewGroup) object);
    }

    @Override
    public int getCount() {
        // Fixed page count that ignores the image list; with ads it covers 30 full cycles of four
        // pages, without ads 40 cycles of three.
        return 120;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Takes the oldest recycled page, or null when the queue is empty, which triggers
        // inflation below.
        ViewGroup view = recycledPages.poll();
        // One extra slot after the guide images holds the native ad
        int index = position % (guideImages.size() + (!noAds ? 1 : 0));
        if (view == null) {
            view = (ViewGroup) View.inflate(container.getContext(), R.layout.item_home_view_pager, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final TextView button = view.findViewById(R.id.get);
            // The purchase check runs only for newly inflated pages, and recycled pages keep the
            // button visibility they already had; success hides the button, an error shows it.
            PayContentActivity.checkPayment(false, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    button.setVisibility(View.GONE);
                }

                @Override
                public void onError(int errorCode, Exception error) {
                    button.setVisibility(View.VISIBLE);
                }
            });
        }
        final ImageView image = view.findViewById(R.id.imageView1);
        TextView button = view.findViewById(R.id.get);
        // With noAds the button is hidden on every bind; otherwise it gets a fresh click listener
        // each time, replacing the one from the page's previous position.
        if (noAds) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new PayClickListener(button));
        }
        FrameLayout adContainer = view.findViewById(R.id.ad);
        // index equals the guide count only in the extra slot, which exists only when noAds is
        // false.
        if (index == guideImages.size()) {
            adContainer.setVisibility(View.VISIBLE);

            // The whole page view is handed over so the listener can find the ad asset views
            // inside it.
            NativeAdLoadedListener listener = new NativeAdLoadedListener(this, view);
            AdLoader adLoader = new AdLoader.Builder(CloverApplication.instance, "ca-app-pub-0000000000000000/0000000000")
                    .forUnifiedNativeAd(listener)
                    .withAdListener(new HomeAdListener(this))
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            // Requests a single ad for this page; each bind of the ad slot builds a new loader.
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        } else {
            // Guide pages hide the ad container, which may still be visible from an earlier
            // ad-slot use of a recycled view.
            image.setImageResource(guideImages.get(index));
            adContainer.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    /**
     * Starts a purchase query from the activity ActivityTracker reports as topmost and updates
     * this page's button with the outcome.
     */
    private class PayClickListener implements View.OnClickListener {
        private final TextView button;

        public PayClickListener(TextView button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            PayContentActivity.queryPurchases(ActivityTracker.instance.getTopActivity(), "com.clovercamera",
                    new PayCallback(this));
        }

        /**
         * Holds the click listener only to reach its button: a successful query hides it, an error
         * shows it again.
         */
        private class PayCallback implements ResultCallback<List<b.a.a.a.h>> {
            private final PayClickListener listener;

            public PayCallback(PayClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onSuccess(List result) {
                listener.button.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode, Exception exception) {
                listener.button.setVisibility(View.VISIBLE);
            }
        }
    }
}
