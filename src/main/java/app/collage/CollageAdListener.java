/*
 * Extends the ad SDK's listener for the collage screen; the constructor keeps nothing from the
 * activity, and the load-failure and click callbacks take no action.
 */
package app.collage;

import com.google.android.gms.ads.AdListener;
import com.torrato.clover.collage.EditCollageActivity;

public class CollageAdListener extends AdListener {

    public CollageAdListener(EditCollageActivity activity) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdClicked() {
    }
}
