/* Stand-in for the Telnolor server: a stanza wrapping its Element, with its addresses, type and id. */
package telnolor.server;

import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.StanzaType;
import telnolor.xmpp.jid.JID;

public class Packet {

	private final Element element;
	private final JID from;
	private final JID to;

	private Packet(Element element) throws TelnolorStringprepException {
		this.element = element;
		String f = element.getAttributeStaticStr("from");
		String t = element.getAttributeStaticStr("to");
		this.from = f == null ? null : JID.jidInstance(f);
		this.to = t == null ? null : JID.jidInstance(t);
	}

	/** Fails with TelnolorStringprepException when from or to is not a valid address. */
	public static Packet packetInstance(Element element) throws TelnolorStringprepException {
		return new Packet(element);
	}

	public Element getElement() {
		return element;
	}

	public String getElemName() {
		return element.getName();
	}

	public JID getFrom() {
		return from;
	}

	public JID getTo() {
		return to;
	}

	public String getStanzaId() {
		return element.getAttributeStaticStr("id");
	}

	/** The type attribute, or null where it is missing or of a kind the server does not tell apart. */
	public StanzaType getType() {
		String type = element.getAttributeStaticStr("type");
		for (StanzaType t : StanzaType.values()) {
			if (t.name().equals(type)) {
				return t;
			}
		}
		return null;
	}

	public void setXMLNS(String xmlns) {
		element.setXMLNS(xmlns);
	}

	public String getAttributeStaticStr(String name) {
		return element.getAttributeStaticStr(name);
	}

	public String getElemCDataStaticStr(String[] path) {
		return element.getCDataStaticStr(path);
	}

	private Element reply(String type) {
		Element reply = new Element(element.getName(), new String[]{"type"}, new String[]{type});
		if (to != null) {
			reply.setAttribute("from", to.toString());
		}
		if (from != null) {
			reply.setAttribute("to", from.toString());
		}
		if (getStanzaId() != null) {
			reply.setAttribute("id", getStanzaId());
		}
		return reply;
	}

	private static Element copy(Element source, int levels) {
		Element copy = new Element(source.getName(), source.getCData());
		source.getAttributes().forEach(copy::setAttribute);
		if (levels > 1) {
			source.getChildren().forEach(c -> copy.addChild(copy(c, levels - 1)));
		}
		return copy;
	}

	/**
	 * A result to this stanza: from and to swapped, the same id, the given child (none when null),
	 * and the first originalLevels levels of this stanza's children copied below it.
	 */
	public Packet okResult(Element child, int originalLevels) {
		Element reply = reply("result");
		if (originalLevels > 0) {
			element.getChildren().forEach(c -> reply.addChild(copy(c, originalLevels)));
		}
		if (child != null) {
			reply.addChild(child);
		}
		return new Packet(reply, to, from);
	}

	/** An error reply to this stanza: from and to swapped, the same id, the condition and the text. */
	public Packet errorResult(Authorization condition, String text) {
		Element reply = reply("error");
		Element error = new Element("error", new String[]{"type"}, new String[]{condition.getErrorType()});
		error.addChild(new Element(condition.getCondition(), new String[]{"xmlns"},
								   new String[]{"urn:ietf:params:xml:ns:xmpp-stanzas"}));
		if (text != null) {
			Element textElement = new Element("text", text);
			textElement.setXMLNS("urn:ietf:params:xml:ns:xmpp-stanzas");
			error.addChild(textElement);
		}
		reply.addChild(error);
		return new Packet(reply, to, from);
	}

	private Packet(Element element, JID from, JID to) {
		this.element = element;
		this.from = from;
		this.to = to;
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
