/*
 * Wraps one reflected Method; equals is not overridden, so instances compare by identity.
 */
package event.bus;

import java.lang.reflect.Method;

public final class SubscriberMethod {
    public final Method method;

    public SubscriberMethod(Method method) {
        this.method = method;
    }
}
