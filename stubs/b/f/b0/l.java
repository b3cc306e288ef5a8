/* Stand-in for the Facebook app-events logger (under its shrunk name): logs events locally. */
package b.f.b0;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class l {
    public final EventLogger a;

    public l(Context context) {
        a = new EventLogger();
    }

    public static class EventLogger {
        private static final String TAG = "AppEvents";

        private EventLogger() {
        }

        /** Logs as: <name> value=<value> params=<key=value, sorted by key, comma-separated> */
        @SuppressWarnings("deprecation")
        public void a(String name, double value, Bundle params) {
            StringBuilder text = new StringBuilder();
            if (params != null) {
                List<String> keys = new ArrayList<String>(params.keySet());
                Collections.sort(keys);
                for (String key : keys) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(key).append('=').append(params.get(key));
                }
            }
            // Writes the event to logcat under AppEvents and nowhere else, whereas the Facebook
            // SDK's logger sends events to Facebook.
            Log.i(TAG, name + " value=" + value + " params=" + text);
        }
    }
}
