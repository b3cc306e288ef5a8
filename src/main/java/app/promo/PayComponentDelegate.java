/*
 * Acts as the TuSdk component delegate created with the main activity. When a component finishes,
 * it receives the result, error and fragment and reads the static PayContentActivity paid flag.
 */
package app.promo;

import com.torrato.clover.MainActivity;
import com.torrato.clover.pay.PayContentActivity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class PayComponentDelegate implements TuSdkComponent.TuSdkComponentDelegate {

    public PayComponentDelegate(MainActivity activity) {
    }

    @Override
    public void onComponentFinished(TuSdkResult result, Error error, TuFragment fragment) {
        boolean paid = PayContentActivity.isPaid;
    }
}
