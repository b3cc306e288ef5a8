/* Stand-in for the photo SDK's message hub: shows messages as Toasts. */
package org.lasque.tusdk.core;

import android.content.Context;
import android.widget.Toast;

public class TuSdkMessageHub {
    public void showSuccess(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
