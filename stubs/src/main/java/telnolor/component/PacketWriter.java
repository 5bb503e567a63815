/* Stand-in for the Telnolor server: where a component's packets go out. */
package telnolor.component;

import java.util.Collection;

import telnolor.component.responses.AsyncCallback;
import telnolor.server.Packet;

public interface PacketWriter {

	void write(Collection<Packet> packets);

	void write(Packet packet);

	/** Writes the packet and hands the response to its id, or its time-out, to the callback. */
	void write(Packet packet, AsyncCallback callback);
}
