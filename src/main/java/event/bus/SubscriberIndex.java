/*
 * Empty abstract base type that declares only a no-argument constructor.
 */
package event.bus;

public abstract class SubscriberIndex {

    public SubscriberIndex() {
    }
}
