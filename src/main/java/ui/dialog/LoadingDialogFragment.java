/*
 * Dialog fragment preset to the default_loading layout and the base theme.
 */
package ui.dialog;

import com.torrato.clover.R;

public class LoadingDialogFragment extends BaseDialogFragment {
    public LoadingDialogFragment() {
        super(R.layout.default_loading);
    }
}
