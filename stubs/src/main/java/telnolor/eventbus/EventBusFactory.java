/* Stand-in for the Telnolor server: the server's one event bus. */
package telnolor.eventbus;

public class EventBusFactory {

	private static final EventBus INSTANCE = new EventBus();

	public static EventBus getInstance() {
		return INSTANCE;
	}
}
