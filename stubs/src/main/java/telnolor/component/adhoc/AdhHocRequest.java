/* Stand-in for the Telnolor server: the command element of an XEP-0050 request and its iq. */
package telnolor.component.adhoc;

import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.jid.JID;

public class AdhHocRequest {

	private final Packet iq;
	private final Element command;

	public AdhHocRequest(Packet iq, Element command) {
		this.iq = iq;
		this.command = command;
	}

	public String getAction() {
		return command.getAttributeStaticStr("action");
	}

	public Element getCommand() {
		return command;
	}

	public Packet getIq() {
		return iq;
	}

	public JID getSender() {
		return iq.getFrom();
	}
}
