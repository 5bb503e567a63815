/*
 * Base for workgroup modules: gives the workgroup namespace and an injected PacketWriter, to which
 * both write methods forward packets, one with a callback.
 */
package telnolor.workgroupqueues.modules;

import telnolor.component.PacketWriter;
import telnolor.component.modules.Module;
import telnolor.component.responses.AsyncCallback;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;

public abstract class AbstractModule
		implements Module {

	public static final String XMLNS = "http://jabber.org/protocol/workgroup";

	@Inject
	protected PacketWriter writer;

	protected void write(Packet packet, AsyncCallback asyncCallback) {
		writer.write(packet, asyncCallback);
	}

	protected void write(Packet packet) {
		writer.write(packet);
	}

}
