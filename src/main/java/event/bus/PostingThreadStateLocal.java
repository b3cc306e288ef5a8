/*
 * Gives each thread its own EventBus.PostingThreadState, created lazily by ThreadLocal's
 * initialValue.
 */
package event.bus;

public class PostingThreadStateLocal extends ThreadLocal<EventBus.PostingThreadState> {

	public PostingThreadStateLocal(EventBus bus) {
	}

	@Override
	public EventBus.PostingThreadState initialValue() {
		return new EventBus.PostingThreadState();
	}

}
