/*
 * Handles an agent's answer to a chat offer and builds the offer, revoke and room-invitation
 * stanzas sent to agents. An incoming iq set is matched by moduleCriteria and checked against the
 * stored workgroup and the controller's queue. It then goes to acceptOffer or rejectOffer, which
 * take the pending Offer from the queue and hand it to the Controller. The send methods resolve
 * the queue through the same Controller and write packets from the queue's JID to the agent's JID.
 * Store and Controller are injected by the bean kernel.
 */
package telnolor.workgroupqueues.modules.agent;

import telnolor.component.exceptions.ComponentException;
import telnolor.component.responses.AsyncCallback;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.criteria.Or;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.workgroupqueues.modules.AbstractModule;
import telnolor.workgroupqueues.scheduler.Agent;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.Offer;
import telnolor.workgroupqueues.scheduler.Queue;
import telnolor.workgroupqueues.scheduler.User;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = OfferModule.ID, active = true)
public class OfferModule extends AbstractModule {

	public static final String ID = "AgentOfferModule";

	/**
	 * Matches iq stanzas of type set that carry an offer-accept or an offer-reject child in the
	 * workgroup namespace, so process is reached for one of the two answers.
	 */
	private static final Criteria moduleCriteria = ElementCriteria.nameType("iq", "set").add(new Or(new Criteria[]{
																										ElementCriteria
																												.name("offer-accept",
																														"http://jabber.org/protocol/workgroup"),
																										ElementCriteria
																												.name("offer-reject",
																														"http://jabber.org/protocol/workgroup")}));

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
		return moduleCriteria;
	}

	@Override
	public void process(Packet packet) throws ComponentException, TelnolorStringprepException {
		// The sender is parsed as a full JID and passed to the queue's agent lookup as is, while
		// the target is reduced to a bare JID to name the workgroup.
		final JID senderJid = JID.jidInstance(packet.getAttributeStaticStr("from"));
		final BareJID queueJid = BareJID.bareJIDInstance(packet.getAttributeStaticStr("to"));
		// The stored workgroup is checked before asking the controller, so an unknown target fails
		// with item-not-found before getQueue is called.
		final WorkgroupQueueEntity workgroupQueue = store.getWorkgroupQueue(queueJid);
		if (workgroupQueue == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND, "Workgroup not found");
		}
		final Queue queue = controller.getQueue(queueJid);
		// Only a JID the queue returns as an agent may answer offers; any other sender gets
		// not-authorized and nothing is changed.
		Agent agent = queue.getAgent(senderJid);
		if (agent == null) {
			throw new ComponentException(Authorization.NOT_AUTHORIZED, "Not authorized to send stanza as agent");
		}

		Element offerAccept = packet.getElement().getChild("offer-accept", "http://jabber.org/protocol/workgroup");
		Element offerReject = packet.getElement().getChild("offer-reject", "http://jabber.org/protocol/workgroup");
		// When both children are present, only offer-accept is handled.
		if (offerAccept != null) {
			acceptOffer(queue, agent, offerAccept);
		} else if (offerReject != null) {
			rejectOffer(queue, agent, offerReject);
		}

		// The empty result is written only after the answer was applied; a ComponentException from
		// acceptOffer or rejectOffer skips it and leaves the error to the caller.
		write(packet.okResult((Element) null, 0));
	}

	/**
	 * Builds a message from the room JID to the agent with a MUC user invite sent on behalf of the
	 * queue, plus a workgroup offer element naming the waiting user; the reason child is added
	 * only when reason is non-null.
	 */
	public void sendAgentInvitation(BareJID roomJID, Agent agent, User user, Queue queue, String reason)
			throws TelnolorStringprepException {
		Element message = new Element("message", new String[]{"from", "to"},
									  new String[]{roomJID.toString(), agent.getJid().toString()});
		Element x = new Element("x", new String[]{"xmlns"}, new String[]{"http://jabber.org/protocol/muc#user"});
		message.addChild(x);
		Element invite = new Element("invite", new String[]{"from"}, new String[]{queue.getJid().toString()});
		x.addChild(invite);

		if (reason != null) {
			invite.addChild(new Element("reason", reason));
		}

		message.addChild(new Element("offer", new String[]{"xmlns", "jid"},
									 new String[]{"http://jabber.org/protocol/workgroup",
												  user.getJid().toString()}));

		write(Packet.packetInstance(message));
	}

	/**
	 * Sends an iq set from the queue JID to the agent; timeoutSecond is written as text, so 30
	 * becomes a timeout element containing 30.
	 */
	public void sendOffer(User user, Agent toAgent, final int timeoutSecond) throws TelnolorStringprepException {
		final Queue queue = controller.getQueue(toAgent.getWorkgroupQueue());

		Element iq = new Element("iq", new String[]{"type", "from", "to"},
								 new String[]{"set", queue.getJid().toString(), toAgent.getJid().toString()});
		Element offer = new Element("offer", new String[]{"xmlns", "jid"},
									new String[]{"http://jabber.org/protocol/workgroup",
												 user.getJid().toString()});
		offer.addChild(new Element("timeout", String.valueOf(timeoutSecond)));
		iq.addChild(offer);

		// The callback receives the reply, error or timeout for this iq and each is dropped here;
		// the agent's actual answer comes back separately as offer-accept or offer-reject through
		// process.
		write(Packet.packetInstance(iq), new AsyncCallback() {
			@Override
			public void onError(Packet packet, String code) {
			}

			@Override
			public void onSuccess(Packet packet) {
			}

			@Override
			public void onTimeout() {
			}
		});
	}

	/**
	 * Same routing as sendOffer, telling the agent that the offer for this user's JID is
	 * withdrawn, with a reason child only when reason is non-null.
	 */
	public void sendOfferRevoke(User user, Agent toAgent, String reason) throws TelnolorStringprepException {
		final Queue queue = controller.getQueue(toAgent.getWorkgroupQueue());

		Element iq = new Element("iq", new String[]{"type", "from", "to"},
								 new String[]{"set", queue.getJid().toString(), toAgent.getJid().toString()});
		Element offerRevoke = new Element("offer-revoke", new String[]{"xmlns", "jid"},
										  new String[]{"http://jabber.org/protocol/workgroup",
													   user.getJid().toString()});
		if (reason != null) {
			offerRevoke.addChild(new Element("reason", reason));
		}
		iq.addChild(offerRevoke);

		write(Packet.packetInstance(iq), new AsyncCallback() {
			@Override
			public void onError(Packet packet, String code) {
			}

			@Override
			public void onSuccess(Packet packet) {
			}

			@Override
			public void onTimeout() {
			}
		});
	}

	private void acceptOffer(Queue queue, Agent agent, Element offerAccept)
			throws TelnolorStringprepException, ComponentException {
		// The user's JID comes from the jid attribute of offer-accept and, together with the
		// agent, selects the pending offer.
		JID userJid = JID.jidInstance(offerAccept.getAttributeStaticStr("jid"));

		// A null from removeOffer is reported as bad-request and the controller is not called;
		// otherwise the found offer goes to controller.offerAccepted.
		Offer offer = queue.removeOffer(queue, userJid, agent);
		if (offer == null) {
			throw new ComponentException(Authorization.BAD_REQUEST, "Such offer was never sent");
		} else {
			controller.offerAccepted(offer);
		}
	}

	private void rejectOffer(Queue queue, Agent agent, Element offerRejected)
			throws TelnolorStringprepException, ComponentException {
		JID userJid = JID.jidInstance(offerRejected.getAttributeStaticStr("jid"));
		// Mirrors acceptOffer, but a found offer goes to controller.offerRejected instead.
		Offer offer = queue.removeOffer(queue, userJid, agent);

		if (null == offer) {
			throw new ComponentException(Authorization.BAD_REQUEST, "Such offer was never sent");
		} else {
			controller.offerRejected(offer);
		}
	}
}
