package event.bus;

import java.lang.reflect.InvocationTargetException;

/**
 * Delivers the events that the posters take from their queues to the subscribers' methods.
 */
public class EventBus {

    /**
     * Per-thread posting state, made by PostingThreadStateLocal.
     */
    public static final class PostingThreadState {
    }

    /**
     * Recycles the post, then calls the subscriber's method with the event unless the subscription
     * has been deactivated meanwhile.
     */
    public void invokeSubscriber(PendingPost pendingPost) {
        Object event = pendingPost.event;
        Subscription subscription = pendingPost.subscription;
        PendingPost.recycle(pendingPost);
        if (subscription.active) {
            try {
                subscription.subscriberMethod.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                throw new EventBusException("Invoking subscriber failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unexpected exception", e);
            }
        }
    }
}
