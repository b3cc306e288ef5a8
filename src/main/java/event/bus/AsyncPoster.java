/*
 * Runs exactly one queued post per run call: it takes one item from its own queue and hands it to
 * the bus.
 */
package event.bus;

/**
 * Posts events in background.
 *
 */
public class AsyncPoster implements Runnable {

    public final PendingPostQueue queue;
    public final EventBus bus;

    public AsyncPoster(EventBus bus) {
        this.bus = bus;
        queue = new PendingPostQueue();
    }

    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        // Each run expects a post to be queued before it, and an empty queue raises
        // IllegalStateException.
        if(pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }
        bus.invokeSubscriber(pendingPost);
    }

}
