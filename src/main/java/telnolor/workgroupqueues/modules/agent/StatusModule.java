/*
 * Answers an agent's agent-status-request with the bare JIDs of the queue's other agents and marks
 * the requester to receive later agent-status presences. The workgroup must be stored and the
 * sender must already be an agent in the controller's queue, else the request fails before the
 * flag is set.
 */
package telnolor.workgroupqueues.modules.agent;

import telnolor.component.exceptions.ComponentException;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.modules.AbstractModule;
import telnolor.workgroupqueues.scheduler.Agent;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.Queue;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = StatusModule.ID, active = true)
public class StatusModule extends AbstractModule {

	public static final String ID = "AgentStatusModule";

	/**
	 * Matches iq get stanzas with an agent-status-request child in the workgroup namespace.
	 */
	private static final Criteria criteria = ElementCriteria.nameType("iq", "get").add(
			ElementCriteria.name("agent-status-request", "http://jabber.org/protocol/workgroup"));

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
		return criteria;
	}

	@Override
	public void process(Packet packet) throws ComponentException, TelnolorStringprepException {
		final JID requesterJid = JID.jidInstance(packet.getAttributeStaticStr("from"));
		final BareJID workgroupJid = BareJID.bareJIDInstance(packet.getAttributeStaticStr("to"));
		if (store.getWorkgroupQueue(workgroupJid) == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND, "Workgroup not found");
		}
		final Queue queue = controller.getQueue(workgroupJid);
		Agent agent = queue.getAgent(requesterJid);
	
		if (null == agent) {
			throw new ComponentException(Authorization.NOT_AUTHORIZED,
					"Not authorized to send stanza as agent");
		}
		else {
			// PresenceModule.sendPresenceUpdateOf checks this flag before sending this agent
			// presence changes of the others.
			agent.setAgentStatusUpdateRequested(true);
		}

		Element reponse = new Element("agent-status-request", new String[]{"xmlns"}, new String[]{"http://jabber.org/protocol/workgroup"});
		// The requester is left out and each other agent is listed by bare JID, so an agent alone
		// in the queue gets an empty agent-status-request element.
		for (Agent otherAgent : queue.getAgents()) {
			if (otherAgent.equals(agent)) {
				continue;
			}
			reponse.addChild(new Element("agent", new String[]{"jid"}, new String[]{otherAgent.getJid().getBareJID().toString()}));
		}
		// The result payload reuses the request's element name and namespace.
		write(packet.okResult(reponse, 0));
	}

}
