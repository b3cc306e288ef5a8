/*
 * Builds an endless-looking horizontal banner from four images: the adapter reports 5000 copies of
 * the list and maps each position back with a modulo. The constructor installs a layout manager
 * whose smooth scroller moves far slower than the default, then two seconds later starts a smooth
 * scroll toward the very last position, so the strip crawls across the images continuously.
 */
package app.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torrato.clover.R;

import java.util.ArrayList;
import java.util.List;

public class LoopBannerAdapter extends RecyclerView.Adapter {

    public List<Integer> images = new ArrayList<>();

    public LoopBannerAdapter(final RecyclerView recyclerView) {
        images.add(R.drawable.icon_loop_image_1);
        images.add(R.drawable.icon_loop_image_2);
        images.add(R.drawable.icon_loop_image_3);
        images.add(R.drawable.icon_loop_image_4);

        recyclerView.setLayoutManager(new SlowScrollLayoutManager(recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this);

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Targets position 19999 (4 × 5000 − 1); the slow speed turns this one scroll into
                // a long steady crawl rather than a jump.
                recyclerView.smoothScrollToPosition(getItemCount() - 1);
            }
        }, 2000);
    }

    @Override
    public int getItemCount() {
        return images.size() * 5000;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BannerViewHolder.
        BannerViewHolder viewHolder = (BannerViewHolder) holder;
        // Example: position 9 gives 9 % 4 = 1, the second image.
        int index = position % images.size();
        viewHolder.image.setImageResource(images.get(index));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viewpager_pay, parent, false));
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.image);
        }
    }

    public class SlowScrollLayoutManager extends LinearLayoutManager {

        /**
         * Milliseconds per inch of travel; divided by densityDpi below it becomes milliseconds per
         * pixel.
         */
        public float scrollSpeed = 3500F;

        public SlowScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Each call builds a new scroller, so the current scrollSpeed is used; the target
            // comes from the caller.
            RecyclerView.SmoothScroller linearSmoothScroller = new SpeedSmoothScroller(recyclerView.getContext());
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }

        public class SpeedSmoothScroller extends LinearSmoothScroller {

            public SpeedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this gives 3500 / 480 ≈ 7.3 ms per pixel, so moving 1080 pixels takes
                // about 7.9 seconds.
                return scrollSpeed / displayMetrics.densityDpi;
            }
        }

    }
}
