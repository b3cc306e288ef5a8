/*
 * Dialog button listener with an empty click handler; it only holds the cancelable flag it was
 * constructed with.
 */
package app.trial;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public DismissListener(final boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
