package app.collage;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.torrato.clover.R;
import com.torrato.clover.collage.EditCollageActivity;

/**
 * Keeps the ad area of the collage screen hidden when the native ad fails to load.
 */
public class CollageAdListener extends AdListener {
    public final EditCollageActivity activity;

    public CollageAdListener(EditCollageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        View adView = activity.findViewById(R.id.ad);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }
}
