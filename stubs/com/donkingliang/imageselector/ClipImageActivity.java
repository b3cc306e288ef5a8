/* Stand-in for the image picker library's single-image (clip) screen: the picker limited to one image. */
package com.donkingliang.imageselector;

import android.app.Activity;

import java.util.ArrayList;

public class ClipImageActivity extends ImageSelectorActivity {
    /** The two flags pick features (camera, ...) this plain picker lacks; they are ignored. */
    public static void openActivity(Activity activity, int requestCode, boolean flag1, boolean flag2, ArrayList<String> selected) {
        start(activity, ClipImageActivity.class, requestCode, 1, selected);
    }
}
