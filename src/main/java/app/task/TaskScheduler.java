/*
 * A single shared handler on the main looper, so a task posted from any thread runs on the main
 * thread once its delay has passed.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, after a delay.
 */
public class TaskScheduler {
    public static final TaskScheduler instance = new TaskScheduler();

    public final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * Tasks with equal due times run in the order they were posted.
     */
    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
