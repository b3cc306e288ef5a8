package event.bus;

/**
 * Defines no equals or hashCode, so Subscription compares these by object identity.
 */
public final class SubscriberMethod {
}
