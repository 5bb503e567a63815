/*
 * Handles a workgroup depart-queue IQ set. It finds the stored workgroup for the target address,
 * works out which user is leaving, removes that user from the scheduler and sends them a notice. A
 * jid child may name another user, but only for admins, and isAdmin here always returns false. In
 * practice a requester can only remove themselves. depart can also be called directly: it removes
 * the user and sends the notice without replying to any IQ.
 */
package telnolor.workgroupqueues.modules.user;

import telnolor.component.exceptions.ComponentException;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.workgroupqueues.modules.AbstractModule;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.User;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = DepartQueueModule.ID, active = true)
public class DepartQueueModule
		extends AbstractModule {
	public static final String ID = "DepartQueueModule";

	/**
	 * Matches only an iq of type set whose child is depart-queue in the workgroup namespace.
	 */
	private static final Criteria DEPART_CRITERIA = ElementCriteria.nameType("iq",
																			 "set").add(ElementCriteria.name(
			"depart-queue", "http://jabber.org/protocol/workgroup"));

	@Inject
	private Controller controller;
	@Inject
	private Store store;

	/**
	 * Removal happens before the message is built, so the controller no longer holds the user when
	 * the notice goes out. The notice is sent from the user's own queue address, not from the IQ
	 * target.
	 */
	public void depart(User user) throws TelnolorStringprepException {
		controller.removeUser(user);

		final Element message = new Element("message", new String[]{"from", "to"},
											new String[]{user.getWorkgroupQueue().toString(),
														 user.getJid().toString()});
		final Element departElement = new Element("depart-queue", new String[]{"xmlns"},
												  new String[]{"http://jabber.org/protocol/workgroup"});
		message.addChild(departElement);

		write(Packet.packetInstance(message));
	}

	@Override
	public String[] getFeatures() {
		return new String[]{"http://jabber.org/protocol/workgroup"};
	}

	@Override
	public Criteria getModuleCriteria() {
		return DEPART_CRITERIA;
	}

	@Override
	public void process(Packet packet)
			throws ComponentException, TelnolorStringprepException {
		final JID requestor = JID.jidInstance(packet.getAttributeStaticStr("from"));
		final BareJID serviceJID = BareJID.bareJIDInstance(packet.getAttributeStaticStr("to"));
		final WorkgroupQueueEntity queue = this.store.getWorkgroupQueue(serviceJID);
		// Unknown workgroup addresses are rejected before the controller is asked for a queue.
		if (queue == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND,
										 "Workgroup not found");
		}
		final boolean admin = isAdmin(queue, requestor);
		// Reads the text of the jid child. If it is absent, the requester leaves: a request with
		// no jid from a@x/r removes a@x/r.
		final String jidAttr = packet.getElemCDataStaticStr(new String[]{"iq",
																		 "depart-queue",
																		 "jid"});

		final JID userJID;
		if (jidAttr != null) {
			userJID = JID.jidInstance(jidAttr);
			// A named JID is accepted only when it equals the full requesting JID, unless the
			// requester is an admin.
			if (!admin && !(userJID.equals(requestor))) {
				throw new ComponentException(Authorization.NOT_AUTHORIZED,
											 "Workgroup not found");
			}
		} else {
			userJID = requestor;
		}

		// A user who is not queued gets item-not-found instead of a silent success.
		User user = this.controller.getQueue(queue.getJid()).getUser(userJID);

		if (user == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND,
										 "The user was not in the queue");
		}
		depart(user);

		// The empty result is written only after depart, so the depart notice is sent before the
		// IQ reply.
		Packet response = packet.okResult((Element) null, 0);
		write(response);
	}

	/**
	 * Always false here. Subclasses may override it to allow removing other users.
	 */
	protected boolean isAdmin(WorkgroupQueueEntity queue, JID requestor) {
		return false;
	}
}
