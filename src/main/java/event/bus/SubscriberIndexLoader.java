/*
 * On class load, tries to instantiate a generated index class by name. A missing class is logged
 * at debug level, any other failure as a warning, and neither escapes the initializer.
 */
package event.bus;

import android.util.Log;

public class SubscriberIndexLoader {

    static {
        try {
            Class<?> clazz = Class.forName("de.greenrobot.event.GeneratedSubscriberIndex");
            clazz.newInstance();
        } catch (ClassNotFoundException e) {
            Log.d("EventBus", "No subscriber index available, reverting to dynamic look-up");
        } catch (Exception e) {
            Log.w("EventBus", "Could not init subscriber index, reverting to dynamic look-up", e);
        }
    }
}
