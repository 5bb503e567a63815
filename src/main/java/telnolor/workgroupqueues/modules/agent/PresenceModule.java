/*
 * Tracks agents' presence in a workgroup and builds the presence notifications agents receive
 * about each other and about the queue. process takes an agent-status presence, checks that the
 * workgroup is stored and that the sender's bare JID is on its agent list. It then adds, removes
 * or updates the Agent through the Controller before telling interested agents.
 * sendPresenceUpdateOf reaches only agents whose status-update flag is set, which StatusModule
 * sets on an agent-status-request. The other send methods read counts, users and times from the
 * controller's Queue and write one presence from the queue's bare JID to a single agent.
 */
package telnolor.workgroupqueues.modules.agent;

import telnolor.component.exceptions.ComponentException;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.server.Presence;
import telnolor.util.datetime.DateTimeFormatter;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.workgroupqueues.modules.AbstractModule;
import telnolor.workgroupqueues.scheduler.Agent;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.Queue;
import telnolor.workgroupqueues.scheduler.User;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.StanzaType;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = PresenceModule.ID, active = true)
public class PresenceModule extends AbstractModule {

	public static final String ID = "AgentPresenceModule";

	/**
	 * Matches presence stanzas carrying an agent-status child in the workgroup namespace, with no
	 * type condition, so unavailable presences reach process too.
	 */
	private static final Criteria criteria = ElementCriteria.name("presence").add(
			ElementCriteria.name("agent-status", "http://jabber.org/protocol/workgroup"));

	/**
	 * Element path from the presence root to the max-chats text read by applyStatus.
	 */
	private static final String[] MAX_CHATS_PATH = {"presence", "agent-status", "max-chats"};

	/**
	 * One formatter per module instance, used for the join-time and oldest timestamps.
	 */
	private final DateTimeFormatter dateTimeFormatter = new DateTimeFormatter();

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
		final JID agentJid = JID.jidInstance(packet.getAttributeStaticStr("from"));
		final BareJID queueJid = BareJID.bareJIDInstance(packet.getAttributeStaticStr("to"));
		final WorkgroupQueueEntity queueEntity = store.getWorkgroupQueue(queueJid);
		if (queueEntity == null) {
			throw new ComponentException(Authorization.ITEM_NOT_FOUND, "Workgroup not found");
		}
		
		final Queue queue = controller.getQueue(queueJid);
		// Authorization uses the stored agent list rather than the live queue, so a listed agent
		// not yet in the queue can still pass and be added below.
		if (!isAuthorized(agentJid, queueEntity)) {
			throw new ComponentException(Authorization.NOT_AUTHORIZED, "Not authorized to send stanza as agent");
		}

		// A JID the queue does not yet know is added from this presence; a known agent is removed
		// on an unavailable presence and refreshed otherwise.
		Agent agent = queue.getAgent(agentJid);
		if (agent == null) {
			agent = addAgent(packet, agentJid, queue);
		} else {
			if (packet.getType() == StanzaType.unavailable) {
				removeAgent(packet, agent, queue);
			} else {
				updateAgent(packet, agent, queue);
			}
		}
		// Runs after the controller call, so sendPresenceUpdateOf sees the queue as changed by the
		// add, remove or update.
		sendPresenceUpdateOf(agent);

	}

	/**
	 * Sends one agent the queue's totals of available agents, current chats and max chats, each as
	 * decimal text.
	 */
	public void sendAgentStatusUpdate(Agent agent) throws TelnolorStringprepException {
		final Queue queue = controller.getQueue(agent.getWorkgroupQueue());
		Element presence = new Element("presence", new String[]{"from", "to"},
											new String[]{agent.getWorkgroupQueue().toString(),
														 agent.getJid().toString()});
		Element child = new Element("notify-agents", new String[]{"xmlns"},
									new String[]{"http://jabber.org/protocol/workgroup"});
		presence.addChild(child);
		child.addChild(new Element("available", String.valueOf(queue.getAvailableAgents())));
		child.addChild(new Element("current-chats", String.valueOf(queue.getCurrentChats())));
		child.addChild(new Element("max-chats", String.valueOf(queue.getMaxChats())));

		write(Packet.packetInstance(presence));
	}

	public void sendPresenceUpdateOf(Agent agent) throws TelnolorStringprepException {
		Queue queue = controller.getQueue(agent.getWorkgroupQueue());
		// An agent no longer in the queue has left, so the others see it unavailable.
		final boolean departed = queue.getAgent(agent.getJid()) == null;
		// Each other agent gets its own presence only if it asked for agent status; the agent
		// itself is skipped, and the body carries only this agent's max-chats.
		for (Agent otherAgent : queue.getAgents()) {
			if (!otherAgent.equals(agent) && otherAgent.isAgentStatusUpdateRequested()) {
				Element presencePacketInfoRequired = new Element("presence", new String[]{"from", "to"},
																 new String[]{agent.getJid().toString(),
																			  otherAgent.getJid().toString()});
				Element agentStatus = new Element("agent-status", new String[]{"xmlns"},
												  new String[]{"http://jabber.org/protocol/workgroup"});
				if (departed) {
					presencePacketInfoRequired.setAttribute("type", "unavailable");
				}
				presencePacketInfoRequired.addChild(agentStatus);
				agentStatus.addChild(new Element("max-chats", String.valueOf(agent.getMaxChats())));
				write(Packet.packetInstance(presencePacketInfoRequired));
			}
		}
	}

	/**
	 * Lists every waiting user with position and time fixed at -1 and the formatted join time; an
	 * empty queue yields an empty notify-queue-details element.
	 */
	public void sendQueueStatusDetailsUpdate(Agent agent) throws TelnolorStringprepException {
		final Queue queue = controller.getQueue(agent.getWorkgroupQueue());
		Element presence = new Element("presence", new String[]{"from", "to"},
											new String[]{agent.getWorkgroupQueue().toString(),
														 agent.getJid().toString()});
		Element child = new Element("notify-queue-details", new String[]{"xmlns"},
									new String[]{"http://jabber.org/protocol/workgroup"});
		presence.addChild(child);

		for (User u : queue.getUsers()) {
			Element user = new Element("user", new String[]{"jid"}, new String[]{u.getJid().toString()});
			child.addChild(user);
			user.addChild(new Element("position", String.valueOf(-1)));
			user.addChild(new Element("time", String.valueOf(-1)));
			user.addChild(new Element("join-time", dateTimeFormatter.formatDateTime(u.getJoinTime())));
		}

		write(Packet.packetInstance(presence));
	}

	public void sendQueueStatusUpdate(Agent agent) throws TelnolorStringprepException {
		final Queue queue = controller.getQueue(agent.getWorkgroupQueue());
		Element presence = new Element("presence", new String[]{"from", "to"},
											new String[]{agent.getWorkgroupQueue().toString(),
														 agent.getJid().toString()});
		Element child = new Element("notify-queue", new String[]{"xmlns"},
									new String[]{"http://jabber.org/protocol/workgroup"});
		presence.addChild(child);

		int userCount = queue.getUsers().size();
		child.addChild(new Element("count", String.valueOf(userCount)));
		// Oldest is left out when no user waits, so an empty queue reports count 0, the average
		// time and the status only.
		if (userCount > 0) {
			child.addChild(new Element("oldest", dateTimeFormatter.formatDateTime(queue.getOldestTime())));
		}
		child.addChild(new Element("time", String.valueOf(queue.getAverageWaitingTime())));
		// The status enum is sent by its constant name.
		child.addChild(new Element("status", queue.getStatus().name()));

		write(Packet.packetInstance(presence));
	}

	private void removeAgent(Packet packet, Agent agent, Queue queue) {
		controller.removeAgent(agent);
	}

	private Agent addAgent(Packet packet, JID agentJid, Queue queue) {
		// A new agent takes the queue's bare JID as its workgroup and gets show and max-chats
		// applied before the controller sees it.
		Agent agent = new Agent(agentJid, queue.getJid());
		applyStatus(packet, agent);
		controller.addAgent(agent);
		return agent;
	}

	private void updateAgent(Packet packet, Agent agent, Queue queue) {
		// Status is applied to the existing Agent object before controller.updateAgent is called.
		applyStatus(packet, agent);
		controller.updateAgent(agent);
	}

	// Only JIDs listed as agents of the workgroup may act as agents
	private boolean isAuthorized(JID jid, WorkgroupQueueEntity workgroupQueue) {
		// A null JID or a stored entity without an agent list denies access.
		if (jid == null || workgroupQueue.getAgents() == null){
			return false;
		}
		for (BareJID barejid : workgroupQueue.getAgents()){
			// Bare JIDs are compared, so a full JID with any resource matches its listed bare JID.
			if(jid.getBareJID().equals(barejid)){
				return true;
			}
		}
		return false;
	}

	private void applyStatus(Packet packet, Agent agent) {
		// With no show element the agent is set to chat; otherwise the text must match an
		// Agent.State constant name exactly, or valueOf throws IllegalArgumentException.
		String show = packet.getElemCDataStaticStr(Presence.PRESENCE_SHOW_PATH);
		agent.setState(show == null ? Agent.State.chat : Agent.State.valueOf(show));

		String max = packet.getElemCDataStaticStr(MAX_CHATS_PATH);
		// A missing max-chats sets the limit to null; text such as 3 becomes 3, and non-numeric
		// text throws NumberFormatException.
		agent.setMaxChats(max == null ? null : Integer.valueOf(max));
	}

}
