/*
 * Pairs a subscriber object with one of its methods, plus a volatile active flag. Equality needs
 * the very same subscriber instance and equal method objects.
 */
package event.bus;

public final class Subscription {
    public Object subscriber;
    public SubscriberMethod subscriberMethod;
    public volatile boolean active;

    @Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription otherSubscription = (Subscription) other;
            return subscriber == otherSubscription.subscriber && subscriberMethod.equals(otherSubscription.subscriberMethod);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal subscriptions share both hashed objects; a null
        // field throws NullPointerException here.
        return subscriber.hashCode() + subscriberMethod.hashCode();
    }

}
