/* Stand-in for the photo SDK's camera fragment: its option and the delegate told about captures. */
package org.lasque.tusdk.impl.components.camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Holds the option given at construction and a replaceable delegate, both returned unchanged by
 * its getters.
 */
public class TuCameraFragment extends TuFragment {
    public interface TuCameraFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);

        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);

        void onTuAlbumDemand(TuCameraFragment fragment);
    }

    private final TuCameraOption option;
    private TuCameraFragmentDelegate delegate;

    public TuCameraFragment(TuCameraOption option) {
        this.option = option;
    }

    public TuCameraOption getOption() {
        return option;
    }

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public TuCameraFragmentDelegate getDelegate() {
        return delegate;
    }
}
