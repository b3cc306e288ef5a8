/* Stand-in for the photo SDK's entry point: keeps the app context and hands out the filter manager and message hub. */
package org.lasque.tusdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class TuSdk {
    private static Context appContext;
    private static String appKey;
    private static final FilterManager filterManager = new FilterManager();
    private static final TuSdkMessageHub messageHub = new TuSdkMessageHub();

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appKey = key;
    }

    public static void checkFilterManager(final FilterManager.FilterManagerDelegate delegate) {
        if (delegate == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onFilterManagerInited(filterManager);
            }
        });
    }

    public static TuSdkMessageHub messageHub() {
        return messageHub;
    }
}
