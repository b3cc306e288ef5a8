/*
 * Node holding one event and its subscription, chained through next, with a shared static pool
 * where recycle stores cleared nodes, capped at 10000 entries.
 */
package event.bus;

import java.util.ArrayList;
import java.util.List;

public final class PendingPost {
    public final static List<PendingPost> pool = new ArrayList<PendingPost>();

    public Object event;
    public Subscription subscription;
    public PendingPost next;

    public static void recycle(PendingPost pendingPost) {
        pendingPost.event = null;
        pendingPost.subscription = null;
        pendingPost.next = null;
        // The pool is a plain ArrayList shared by all threads, so additions are guarded by its own
        // monitor.
        synchronized (pool) {
            // Don't let the pool grow indefinitely
            if (pool.size() < 10000) {
                pool.add(pendingPost);
            }
        }
    }

}
