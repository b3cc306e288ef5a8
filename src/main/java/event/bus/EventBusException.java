/*
 * Unchecked exception for bus failures, built from a message alone or a message with its cause.
 */
package event.bus;

public class EventBusException extends RuntimeException {
    public static final long serialVersionUID = -2912559384646531479L;

    public EventBusException(String detailMessage) {
        super(detailMessage);
    }

    public EventBusException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
