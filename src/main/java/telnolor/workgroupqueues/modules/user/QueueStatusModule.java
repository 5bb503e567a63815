/*
 * Reports a queued user's place in line, either as the result of a queue-status IQ get or as a
 * message pushed by sendCurrentStatus. Both paths share buildStatus, which asks the controller for
 * the user's position and waiting time at the moment of the call. process answers only for the
 * requester's own entry. It fails with item-not-found if the workgroup or the entry is missing.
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

@Bean(name = QueueStatusModule.ID, active = true)
public class QueueStatusModule
		extends AbstractModule {
	public static final String ID = "QueueStatusModule";

	/**
	 * Only get requests match; a set carrying queue-status is not handled here.
	 */
	private static final Criteria QUEUE_STATUS_CRITERIA = ElementCriteria.nameType("iq",
																				   "get").add(
			ElementCriteria.name("queue-status",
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
		return QUEUE_STATUS_CRITERIA;
	}

	@Override
	public void process(Packet packet)
			throws ComponentException, TelnolorStringprepException {
		final JID requestorJID = JID.jidInstance(packet.getAttributeStaticStr("from"));
		final BareJID serviceJID = BareJID.bareJIDInstance(packet.getAttributeStaticStr("to"));
		if (this.store.getWorkgroupQueue(serviceJID) == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND,
										 "Workgroup not found");
		}

		// Only the requester's own entry is looked up, so no request can ask about another user.
		final User applicant = this.controller.getQueue(serviceJID)
				.getUser(requestorJID);
		if (applicant == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND,
										 "The user is not in the queue");
		}
		final Packet response = packet.okResult(buildStatus(applicant), 0);
		write(response);
	}

	/**
	 * Pushes the same payload as the IQ reply inside a message from the queue JID, so a client can
	 * receive updates without polling.
	 */
	public void sendCurrentStatus(Queue queue, User user)
			throws TelnolorStringprepException {
		final Element message = new Element("message", new String[]{"from", "to"},
											new String[]{queue.getJid().toString(),
														 user.getJid().toString()});
		message.addChild(buildStatus(user));

		this.write(Packet.packetInstance(message));
	}

	/**
	 * Both values are computed fresh on each call and turned into decimal text with
	 * String.valueOf, so a position of 3 becomes the text 3. The units and starting count of both
	 * values come from the controller.
	 */
	private Element buildStatus(User user) {
		final Element status = new Element("queue-status", new String[]{"xmlns"},
										   new String[]{"http://jabber.org/protocol/workgroup"});

		final Element position = new Element("position",
											 String.valueOf(this.controller.getQueueUserPosition(
													 user)));
		final Element time = new Element("time",
										 String.valueOf(this.controller.getQueueUserWaitingTime(
												 user)));
		status.addChild(position);
		status.addChild(time);
		return status;
	}
}
