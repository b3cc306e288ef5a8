/*
 * Offers an unlock through a dialog with a watch button and a close button. The watch button plays
 * a rewarded ad and dismisses once the manager reports. The close button dismisses at once and
 * leaves rewarded false.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.promo.ads.RewardedAdManager;
import ui.dialog.BaseDialogFragment;

import com.torrato.clover.R;

/**
 * Offers to unlock a feature by watching a rewarded ad. rewarded tells the dismiss listeners
 * whether the ad was watched to its reward.
 */
public class AdDialog extends BaseDialogFragment {
    /**
     * Null until initAdController runs, so that call must come before the main button is tapped.
     */
    public RewardedAdManager adController;
    public boolean rewarded;

    public AdDialog() {
        super(R.layout.dialog_ad);
    }

    public void initAdController() {
        adController = new RewardedAdManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.button).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every other view routed here, the close button included, only dismisses.
        if (v.getId() != R.id.button) {
            dismissSafely();
            return;
        }
        // rewarded is set before dismissSafely so that anything reading it on dismissal sees this
        // ad's outcome.
        adController.callback = new RewardedAdManager.RewardCallback() {
            @Override
            public void onResult(boolean result) {
                rewarded = result;
                dismissSafely();
            }
        };
        adController.showRewardedAd();
    }
}
