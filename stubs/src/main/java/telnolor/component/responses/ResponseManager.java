/*
 * Stand-in for the Telnolor server: keeps the callbacks of written iq stanzas by id until their
 * result or error arrives, or their time-out passes.
 */
package telnolor.component.responses;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.StanzaType;

public class ResponseManager {

	private static final Timer TIMEOUTS = new Timer("response-timeouts", true);

	private final Map<String, AsyncCallback> handlers = new ConcurrentHashMap<>();

	public void registerResponseHandler(Packet packet, long timeout, AsyncCallback callback) {
		final String id = packet.getStanzaId();
		handlers.put(id, callback);
		TIMEOUTS.schedule(new TimerTask() {
			@Override
			public void run() {
				if (handlers.remove(id, callback)) {
					callback.onTimeout();
				}
			}
		}, timeout);
	}

	/** Hands a result or error to the callback waiting for its id; false when none waits. */
	public boolean handleResponse(Packet response) {
		AsyncCallback callback = response.getStanzaId() == null ? null : handlers.remove(response.getStanzaId());
		if (callback == null) {
			return false;
		}
		if (response.getType() == StanzaType.error) {
			Element error = response.getElement().getChild("error");
			Element condition = error == null ? null : error.getChildren().stream()
					.filter(c -> "urn:ietf:params:xml:ns:xmpp-stanzas".equals(c.getXMLNS()) && !"text".equals(c.getName()))
					.findFirst().orElse(null);
			callback.onError(response, condition == null ? null : condition.getName());
		} else {
			callback.onSuccess(response);
		}
		return true;
	}
}
