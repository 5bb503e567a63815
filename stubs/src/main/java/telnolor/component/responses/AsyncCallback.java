/* Stand-in for the Telnolor server: told of the response to a packet written with it. */
package telnolor.component.responses;

import telnolor.server.Packet;

public interface AsyncCallback {

	void onError(Packet responseStanza, String errorCondition);

	void onSuccess(Packet responseStanza);

	void onTimeout();
}
