/*
 * The PacketWriter that ComponentTest puts into the component's kernel: it keeps each written
 * stanza in elements, in order, until clear().
 */
package telnolor.workgroupqueues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import telnolor.component.PacketWriter;
import telnolor.component.responses.AsyncCallback;
import telnolor.server.Packet;
import telnolor.xml.Element;

public class ArrayWriter
		implements PacketWriter {

	// Synchronized, as the component's timer writes from a thread of its own.
	public final List<Element> elements = Collections.synchronizedList(new ArrayList<>());

	public void clear() {
		elements.clear();
	}

	@Override
	public void write(Collection<Packet> packets) {
		packets.forEach(this::write);
	}

	@Override
	public void write(Packet packet) {
		elements.add(packet.getElement());
	}

	@Override
	public void write(Packet packet, AsyncCallback callback) {
		write(packet);
	}
}
