/*
 * Answers service discovery requests for the workgroup component in place of the default disco
 * bean. Info requests go to the generic handler when the target JID has no local part and
 * otherwise describe the matching queue read from the Store. Item requests with a node go to the
 * generic handler; without one, the bare component address lists the queues of its domain and a
 * queue address gets an empty list. Replies are sent through the inherited write method as OK
 * results of the incoming packet.
 */
package telnolor.workgroupqueues.modules;

import telnolor.component.exceptions.ComponentException;
import telnolor.component.exceptions.RepositoryException;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.workgroupqueues.WorkgroupQueuesComponent;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.JID;

@Bean(name = "disco", active = true)
public class DiscoveryModule
		extends telnolor.component.modules.impl.DiscoveryModule {

	@Inject
	private WorkgroupQueuesComponent component;

	@Inject
	private Store store;

	@Override
	protected void processDiscoInfo(Packet packet, JID toJID, String node, JID senderJID)
			throws ComponentException, RepositoryException {
		// A local part marks the address of one queue; the node is not checked on this path.
		if (toJID.getLocalpart() == null) {
			super.processDiscoInfo(packet, toJID, node, senderJID);
		} else {
			processWorkgroupInfo(packet, toJID, node, senderJID);
		}
	}

	@Override
	protected void processDiscoItems(Packet packet, JID toJID, String node, JID senderJID)
			throws ComponentException, RepositoryException {
		// Node queries go to the generic module before the local part is checked.
		if (node != null) {
			super.processDiscoItems(packet, toJID, node, senderJID);
			return;
		}
		if (toJID.getLocalpart() == null) {
			processComponentItems(packet, toJID, node, senderJID);
		} else {
			processWorkgroupItems(packet, toJID, node, senderJID);
		}
	}

	private void processWorkgroupInfo(Packet packet, JID toJID, String node, JID senderJID)
			throws ComponentException {
		// Looking up by bare JID ignores any resource; an unknown queue becomes an item-not-found
		// error thrown instead of a reply.
		WorkgroupQueueEntity entity = store.getWorkgroupQueue(toJID.getBareJID());
		if (entity == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND, "Workgroup not found");
		}

		Element query = new Element("query");
		query.setXMLNS("http://jabber.org/protocol/disco#info");
		// The identity's name is the queue's local part; category and type come from the
		// component.
		query.addChild(new Element("identity", new String[] { "category", "name", "type" },
								   new String[] { component.getDiscoCategory(), entity.getJid().getLocalpart(),
												  component.getDiscoCategoryType() }));
		query.addChild(new Element("feature", new String[] { "var" },
								   new String[] { "http://jabber.org/protocol/disco#info" }));

		// The result form holds a hidden FORM_TYPE field naming workgroup info, then the queue
		// description.
		Element x = new Element("x", new String[] { "type" }, new String[] { "result" });
		x.setXMLNS("jabber:x:data");
		query.addChild(x);

		Element field = new Element("field", new String[] { "var", "type" }, new String[] { "FORM_TYPE", "hidden" });
		field.addChild(new Element("value", "http://jabber.org/protocol/workgroup#workgroupinfo"));
		x.addChild(field);

		field = new Element("field", new String[] { "var", "label" },
							new String[] { "workgroup#description", "Description" });
		field.addChild(new Element("value", entity.getDescription()));
		x.addChild(field);

		write(packet.okResult(query, 0));
	}

	/**
	 * A queue has no sub-items here, so the reply is always an empty disco#items query.
	 */
	private void processWorkgroupItems(Packet packet, JID toJID, String node, JID senderJID) {
		Element query = new Element("query");
		query.setXMLNS("http://jabber.org/protocol/disco#items");

		write(packet.okResult(query, 0));
	}

	private void processComponentItems(Packet packet, JID toJID, String node, JID senderJID) {
		Element query = new Element("query");
		query.setXMLNS("http://jabber.org/protocol/disco#items");

		// stream without terminal operation, has no effect on the result
		store.getWorkgroupQueues().stream().filter(workgroupQueueEntity -> false);

		// Only queues in the target's domain are listed, each with its full JID and its local part
		// as name; a queue q@d appears only for requests addressed to d.
		store.getWorkgroupQueues().stream()
				.filter(entity -> entity.getJid().getDomain().equals(toJID.getDomain()))
				.forEach(entity -> {
					query.addChild(new Element("item",
											   new String[]{"jid", "name"},
											   new String[]{entity.getJid().toString(),
															entity.getJid()
																	.getLocalpart()}));
				});

		write(packet.okResult(query, 0));
	}

}
