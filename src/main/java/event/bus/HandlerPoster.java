/*
 * Delivers queued posts on the thread of the given Looper in time-limited batches. Each handled
 * message drains the queue, calling invokeSubscriber per post, until the queue is empty or
 * maxMillisInsideHandler milliseconds have passed since the message began. When time runs out it
 * sends itself a fresh message and returns, so the looper can run other work in between.
 * handlerActive ends true only while such a follow-up message is pending, and false once the queue
 * is found empty or an exception escapes.
 */
package event.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Posts events on the handler's looper thread.
 *
 */
public final class HandlerPoster extends Handler {

    public final EventBus bus;
    public final int maxMillisInsideHandler;
    public final PendingPostQueue queue;

    public boolean handlerActive;

    public HandlerPoster(EventBus bus, Looper looper, int maxMillisInsideHandler) {
        super(looper);
        this.bus = bus;
        this.maxMillisInsideHandler = maxMillisInsideHandler;
        queue = new PendingPostQueue();
    }

    @Override
    public void handleMessage(Message msg) {
        boolean rescheduled = false;
        try {
            long started = SystemClock.uptimeMillis();
            while (true) {
                PendingPost pendingPost = queue.poll();
                if(pendingPost == null) {
                    synchronized (this) {
                        // Check again, this time in synchronized
                        pendingPost = queue.poll();
                        if(pendingPost == null) {
                            handlerActive = false;
                            return;
                        }
                    }
                }
                bus.invokeSubscriber(pendingPost);
                long timeInMethod = SystemClock.uptimeMillis() - started;
                // The time check comes after each delivery, so at least one post is always
                // delivered per message. For example, with a limit of 10 ms, a batch that reaches
                // 12 ms sends a new message and leaves the rest of the queue for it.
                if (timeInMethod >= maxMillisInsideHandler) {
                    // If the message cannot be queued this throws, rescheduled stays false, and
                    // finally clears handlerActive.
                    if (!sendMessage(obtainMessage())) {
                        throw new EventBusException("Could not send handler message");
                    }
                    rescheduled = true;
                    return;
                }
            }
        } finally {
            // True only when a follow-up message was actually sent.
            handlerActive = rescheduled;
        }
    }

}
