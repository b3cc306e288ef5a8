/*
 * Listens for a dialog's dismissal and then ends the home guide. At dismissal it calls
 * onGuideComplete on the guide layout's completion listener, if one is set.
 */
package app.promo;

import android.content.DialogInterface;

import com.torrato.clover.HomeGuideLayout;
import com.torrato.clover.MainActivity.MainActivityGuideCallback;

public class GuideDismissListener implements DialogInterface.OnDismissListener {

    public final HomeGuideLayout guideLayout;

    public GuideDismissListener(HomeGuideLayout layout) {
        guideLayout = layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is read at dismissal time, so one set after construction is still used. It
        // must be a MainActivityGuideCallback, because any other type makes the cast throw
        // ClassCastException.
        HomeGuideLayout.OnGuideCompleteListener listener = guideLayout.completeListener;
        if(listener != null){
            ((MainActivityGuideCallback)listener).onGuideComplete();
        }
    }
}
