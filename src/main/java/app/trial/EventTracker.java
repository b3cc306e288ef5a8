package app.trial;

import android.os.Bundle;

import app.lorvinia.LorviNiaInitializer;

/**
 * Records a named app event through the app-events logger.
 */
public class EventTracker {
    public static void track(String name) {
        b.f.b0.l logger = LorviNiaInitializer.appEventsLogger;
        if (logger != null) {
            logger.a.a(name, 0, new Bundle());
        }
    }
}
