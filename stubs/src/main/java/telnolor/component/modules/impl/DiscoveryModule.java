/*
 * Stand-in for the Telnolor server: XEP-0030 for a component: its identity and the features of
 * all its modules, and on the commands node the commands the sender may run.
 */
package telnolor.component.modules.impl;

import java.util.Arrays;

import telnolor.component.AbstractKernelBasedComponent;
import telnolor.component.PacketWriter;
import telnolor.component.adhoc.AdHocCommand;
import telnolor.component.exceptions.ComponentException;
import telnolor.component.exceptions.RepositoryException;
import telnolor.component.modules.Module;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.criteria.Or;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.JID;

public class DiscoveryModule implements Module {

	private static final String INFO_XMLNS = "http://jabber.org/protocol/disco#info";
	private static final String ITEMS_XMLNS = "http://jabber.org/protocol/disco#items";

	@Inject
	private AbstractKernelBasedComponent component;
	@Inject
	private PacketWriter writer;

	@Override
	public String[] getFeatures() {
		return new String[]{INFO_XMLNS, ITEMS_XMLNS};
	}

	@Override
	public Criteria getModuleCriteria() {
		return ElementCriteria.nameType("iq", "get").add(new Or(new Criteria[]{
				ElementCriteria.name("query", INFO_XMLNS), ElementCriteria.name("query", ITEMS_XMLNS)}));
	}

	@Override
	public void process(Packet packet) throws ComponentException {
		Element query = packet.getElement().getChild("query");
		String node = query.getAttributeStaticStr("node");
		try {
			if (INFO_XMLNS.equals(query.getXMLNS())) {
				processDiscoInfo(packet, packet.getTo(), node, packet.getFrom());
			} else {
				processDiscoItems(packet, packet.getTo(), node, packet.getFrom());
			}
		} catch (RepositoryException e) {
			throw new ComponentException(Authorization.INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	protected void processDiscoInfo(Packet packet, JID toJID, String node, JID senderJID)
			throws ComponentException, RepositoryException {
		Element query = new Element("query", new String[]{"xmlns"}, new String[]{INFO_XMLNS});
		query.addChild(new Element("identity", new String[]{"category", "type", "name"},
								   new String[]{component.getDiscoCategory(), component.getDiscoCategoryType(),
												component.getDiscoDescription()}));
		component.getKernel().getInstances(Module.class).stream().flatMap(m -> Arrays.stream(m.getFeatures()))
				.distinct().forEach(f -> query.addChild(new Element("feature", new String[]{"var"}, new String[]{f})));
		write(packet.okResult(query, 0));
	}

	protected void processDiscoItems(Packet packet, JID toJID, String node, JID senderJID)
			throws ComponentException, RepositoryException {
		Element query = new Element("query", new String[]{"xmlns"}, new String[]{ITEMS_XMLNS});
		if (AdHocCommandModule.XMLNS.equals(node)) {
			query.setAttribute("node", node);
			for (AdHocCommand command : component.getKernel().getInstances(AdHocCommand.class)) {
				if (command.isAllowedFor(senderJID)) {
					query.addChild(new Element("item", new String[]{"jid", "node", "name"},
											   new String[]{toJID.toString(), command.getNode(), command.getName()}));
				}
			}
		}
		write(packet.okResult(query, 0));
	}

	protected void write(Packet packet) {
		writer.write(packet);
	}
}
