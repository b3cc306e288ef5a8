/* Stand-in for Google Mobile Ads' native ad types: holds the Image asset class. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public final class NativeAd {
    private NativeAd() {
    }

    /** An image asset of a native ad. */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
