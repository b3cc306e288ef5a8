package app.common.core.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks in order on one background thread, for work that must not block the main thread.
 */
public class HandlerScheduler {
    public static HandlerScheduler instance;

    public final Handler handler;

    public HandlerScheduler() {
        HandlerThread thread = new HandlerThread("HandlerScheduler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized HandlerScheduler getInstance() {
        if (instance == null) {
            instance = new HandlerScheduler();
        }
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
