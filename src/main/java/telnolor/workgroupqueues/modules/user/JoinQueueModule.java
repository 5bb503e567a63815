/*
 * Handles workgroup join-queue IQ sets by adding the requester to the scheduler as a queued user.
 * process checks that the workgroup exists in the store and refuses a second join from the same
 * requester with conflict. It then records whether the client asked for queue notifications, hands
 * the new User to the controller and replies with an empty result. sendUserInvitation is a
 * separate public entry point, not used by process, that writes a mediated MUC invite.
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
import telnolor.workgroupqueues.modules.AbstractModule;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.Queue;
import telnolor.workgroupqueues.scheduler.User;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = JoinQueueModule.ID, active = true)
public class JoinQueueModule
		extends AbstractModule {
	public static final String ID = "JoinQueueModule";

	private static final Criteria JOIN_CRITERIA = ElementCriteria.nameType("iq",
																		   "set")
			.add(ElementCriteria.name("join-queue",
									  "http://jabber.org/protocol/workgroup"));

	@Inject
	private Controller controller;
	@Inject
	private Store store;

	@Override
	public String[] getFeatures() {
		return new String[]{"http://jabber.org/protocol/workgroup"};
	}

	@Override
	public Criteria getModuleCriteria() {
		return JOIN_CRITERIA;
	}

	@Override
	public void process(Packet packet)
			throws ComponentException, TelnolorStringprepException {
		final JID requestorJID = JID.jidInstance(packet.getAttributeStaticStr("from"));
		final BareJID serviceJID = BareJID.bareJIDInstance(packet.getAttributeStaticStr("to"));
		// The store check comes first, so an unknown address gets item-not-found before any queue
		// is fetched from the controller.
		if (this.store.getWorkgroupQueue(serviceJID) == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND,
										 "Workgroup not found");
		}
		final Queue queue = this.controller.getQueue(serviceJID);
		final User currentUser = queue.getUser(requestorJID);

		// A requester who is already queued gets conflict, and their existing entry is left as it
		// is.
		if (currentUser != null) {
			throw new ComponentException(Authorization.CONFLICT);
		}

		// join-queue is always present because the criteria matched it, so only
		// queue-notifications can be missing. Its presence alone, not its content, turns
		// notifications on.
		final boolean queueNotifications = packet.getElement()
				.getChild("join-queue",
						  "http://jabber.org/protocol/workgroup")
				.getChild("queue-notifications") != null;
		// The user is tied to the controller queue's JID rather than the raw to address.
		final User user = new User(requestorJID, queue.getJid());
		user.setQueueNotifications(queueNotifications);

		this.controller.addUser(user);

		Packet response = packet.okResult((Element) null, 0);
		write(response);
	}

	/**
	 * Builds a mediated invitation: the message comes from the room, and the invite element names
	 * the queue as the inviter. A null reason leaves out the reason child.
	 */
	public void sendUserInvitation(BareJID roomJID, User user, Queue queue,
								   String reason)
			throws TelnolorStringprepException {
		final Element message = new Element("message", new String[]{"from", "to"},
											new String[]{roomJID.toString(),
														 user.getJid().toString()});

		Element x = new Element("x", new String[]{"xmlns"},
								new String[]{"http://jabber.org/protocol/muc#user"});
		message.addChild(x);
		Element invite = new Element("invite", new String[]{"from"},
									 new String[]{queue.getJid().toString()});
		x.addChild(invite);
		if (reason != null) {
			Element eReason = new Element("reason", reason);
			invite.addChild(eReason);
		}
		write(Packet.packetInstance(message));

	}
}
