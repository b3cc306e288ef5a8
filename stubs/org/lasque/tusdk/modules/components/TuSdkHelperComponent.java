/* Stand-in for the photo SDK's helper component: presents fragments; the camera takes one blank frame. */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;

/**
 * Presenting a camera fragment opens no UI: it saves a 64x48 black JPEG right away, then posts
 * either the result or the save error to the fragment's delegate on the main thread; other
 * fragments are ignored.
 */
public class TuSdkHelperComponent extends TuSdkComponent {
    public TuSdkHelperComponent(Activity activity) {
        super(activity);
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean animated) {
        if (fragment instanceof TuCameraFragment) {
            capture((TuCameraFragment) fragment);
        }
    }

    private void capture(final TuCameraFragment camera) {
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        TuSdkResult saved = null;
        Error failure = null;
        try {
            saved = saveJpeg(activity(), frame, camera.getOption().isSaveToAlbum());
        } catch (IOException e) {
            failure = new Error("Cannot save the captured image: " + e.getMessage());
        }
        final TuSdkResult result = saved != null ? saved : new TuSdkResult();
        final Error error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TuCameraFragment.TuCameraFragmentDelegate delegate = camera.getDelegate();
                if (delegate == null) return;
                if (error == null) {
                    delegate.onTuCameraFragmentCaptured(camera, result);
                } else {
                    delegate.onComponentError(camera, result, error);
                }
            }
        });
    }
}
