/*
 * Drains its own queue on the thread that calls run, invoking the bus for each post until a poll
 * comes back empty. The executing flag is cleared whenever run ends, whether the queue ran dry,
 * the thread was interrupted or a subscriber threw.
 */
package event.bus;

import android.util.Log;

/**
 * Posts events in background.
 *
 */
public final class BackgroundPoster implements Runnable {

    public final PendingPostQueue queue;
    public final EventBus bus;

    /**
     * Volatile so the false written by the worker on exit is seen by other threads without
     * locking.
     */
    public volatile boolean executing;

    public BackgroundPoster(EventBus bus) {
        this.bus = bus;
        queue = new PendingPostQueue();
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        // The second poll and the clearing of executing happen together under the
                        // lock on this poster, so no other block holding the same lock can run
                        // between them.
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                executing = false;
                                return;
                            }
                        }
                    }
                    bus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                // Interruption ends the loop instead of propagating, and a warning with the thread
                // name is logged.
                Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            // Also runs when invokeSubscriber throws, so the flag is never left true after run
            // exits.
            executing = false;
        }
    }

}
