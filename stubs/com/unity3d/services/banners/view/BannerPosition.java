/* Stand-in for Unity Ads' banner position: where a banner sits in its container. */
package com.unity3d.services.banners.view;

import android.view.Gravity;

public enum BannerPosition {
    BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    private final int gravity;

    BannerPosition(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
