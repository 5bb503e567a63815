/*
 * Matches queued users with agents and drives the rooms they end up talking in. Joining users and
 * agents, status updates and rejected offers all lead to matchUsersWithAgents, which walks each
 * queue's users oldest first, asks the Scheduler for an agent and sends an offer. An accepted
 * offer runs a Sequencer that creates the room if needed, adds the user and the agent, then moves
 * the agent's slot from offer to room. Queues and rooms are cached in two concurrent maps keyed by
 * bare JID, and MUC events from the event bus keep the room map and the agents' rooms current.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import telnolor.component.responses.AsyncCallback;
import telnolor.eventbus.EventBus;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.workgroupqueues.modules.agent.OfferModule;
import telnolor.workgroupqueues.modules.agent.PresenceModule;
import telnolor.workgroupqueues.modules.muc.MucControllerModule;
import telnolor.workgroupqueues.modules.user.JoinQueueModule;
import telnolor.workgroupqueues.modules.user.QueueStatusModule;
import telnolor.workgroupqueues.util.sequencer.Actions;
import telnolor.workgroupqueues.util.sequencer.ISequenceAction;
import telnolor.workgroupqueues.util.sequencer.Sequencer;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = "Controller", active = true)
public class DefaultController
		implements Initializable, Controller {

	private final Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Queues loaded lazily from the Store by getQueue; nothing here removes them.
	 */
	private final ConcurrentHashMap<BareJID, Queue> queues = new ConcurrentHashMap<>();
	/**
	 * Rooms this controller made, keyed by room JID, so MUC events can find them; an entry leaves
	 * only on a RoomDestroyed event.
	 */
	private final ConcurrentHashMap<BareJID, Room> rooms = new ConcurrentHashMap<>();
	@Inject
	private PresenceModule agentPresenceModule;
	@Inject
	private EventBus eventBus;
	@Inject
	private JoinQueueModule joinQueueModule;
	@Inject
	private MucControllerModule mucController;
	@Inject
	private OfferModule offerModule;
	/**
	 * Passed unchanged to OfferModule.sendOffer with each offer.
	 */
	private int offerTimeout = 60;
	@Inject
	private Scheduler scheduler;
	@Inject
	private Store store;
	@Inject
	private QueueStatusModule userQueueStatusModule;

	@Override
	public void addAgent(final Agent agent) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Adding agent " + agent.getJid() + " to queue " + agent.getWorkgroupQueue());
		}
		// The agent is added before matching so the scheduler can pick it for users already
		// waiting.
		final Queue queue = getQueue(agent.getWorkgroupQueue());
		queue.addAgent(agent);
		matchUsersWithAgents(queue);
	}

	@Override
	public void addUser(final User user) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Adding user " + user.getJid() + " to queue " + user.getWorkgroupQueue());
		}
		final Queue queue = getQueue(user.getWorkgroupQueue());
		queue.addUser(user);
		// The scheduler hook runs first; DummyScheduler, for one, sets the user's room there, and
		// createRoomInstance later reuses that room.
		scheduler.onUserJoinedQueue(queue, user);
		matchUsersWithAgents(queue);
	}

	@Override
	public Room createRoomInstance(final Queue queue, final User user) throws TelnolorStringprepException {
		final Room room;
		// A user who already has a room keeps it, so an offer accepted after the join-time setup
		// reuses that room instead of making a second one.
		if (user.getRoom() == null) {
			room = new Room(BareJID.bareJIDInstance(mucController.generateRoomName(), queue.getMucDomain()),
							queue.getJid());
			// Registered here so RoomCreated and RoomLeave events for the new JID can find it.
			rooms.put(room.getRoomJID(), room);
		} else {
			room = user.getRoom();
		}
		return room;
	}

	public void matchUsersWithAgents(final Queue queue) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Trying to match member with agent");
		}
		try {
			// Users are collected into a list in join order, so the oldest waiting user is offered
			// an agent first. Each sendOffer adds a busy slot that the next getBestAgent call
			// sees: with one agent limited to 2 chats and three users waiting, the first two get
			// offers and the third waits.
			for (final User user : sortedUsers(queue).collect(Collectors.toList())) {
				// A user with an outstanding offer is left alone until that offer is accepted or
				// rejected.
				if (user.getOffer() != null) {
					continue;
				}
				final Agent agent = scheduler.getBestAgent(queue, user);
				if (agent != null) {
					sendOffer(queue, user, agent);
				}
			}
		} catch (TelnolorStringprepException e) {
			// A stringprep failure ends the pass, so users after the failing one wait for the next
			// trigger.
			e.printStackTrace();
		}
	}

	@Override
	public Collection<ISequenceAction> getAddAgentToRoomActions(final Queue queue, final User user, final Agent agent,
																final Room room) {
		final ArrayList<ISequenceAction> actions = new ArrayList<>();
		// Two steps in order: ask the MUC module to add the agent to the room and wait for its
		// reply, then send the agent its invitation. The callbacks change no state here.
		actions.add(new Actions.CallAsyncMethod() {
			@Override
			public void proxy(final AsyncCallback asyncCallback) {
				try {
					mucController.addAgent(queue, room, agent, asyncCallback);
				} catch (TelnolorStringprepException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onError(final Packet responseStanza, final String errorCondition) {
			}

			@Override
			protected void onSuccess(final Packet responseStanza) {
			}

			@Override
			protected void onTimeout() {
			}
		});
		actions.add(new Actions.CallMethod() {
			@Override
			public void proxy() {
				try {
					offerModule.sendAgentInvitation(room.getRoomJID(), agent, user, queue, null);
				} catch (TelnolorStringprepException e) {
					e.printStackTrace();
				}
			}
		});
		return actions;
	}

	public PresenceModule getAgentPresenceModule() {
		return agentPresenceModule;
	}

	public void setAgentPresenceModule(final PresenceModule agentPresenceModule) {
		this.agentPresenceModule = agentPresenceModule;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public void setEventBus(final EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public JoinQueueModule getJoinQueueModule() {
		return joinQueueModule;
	}

	public void setJoinQueueModule(final JoinQueueModule joinQueueModule) {
		this.joinQueueModule = joinQueueModule;
	}

	public MucControllerModule getMucController() {
		return mucController;
	}

	public void setMucController(final MucControllerModule mucController) {
		this.mucController = mucController;
	}

	public OfferModule getOfferModule() {
		return offerModule;
	}

	public void setOfferModule(final OfferModule offerModule) {
		this.offerModule = offerModule;
	}

	@Override
	public Queue getQueue(final BareJID jid) {
		// Fast path: an already known queue is returned without a store lookup.
		Queue queue = queues.get(jid);
		if (queue == null) {
			final WorkgroupQueueEntity workgroupQueue = store.getWorkgroupQueue(jid);
			queue = new Queue(workgroupQueue.getJid(), workgroupQueue.getMucDomain());
			// putIfAbsent settles a race between two first callers: the loser drops its new Queue
			// and uses the stored one, so every caller shares one instance per JID.
			final Queue known = queues.putIfAbsent(queue.getJid(), queue);
			if (known != null) {
				queue = known;
			}
		}
		return queue;
	}

	@Override
	public int getQueueUserPosition(User user) {
		// Zero-based place in join-time order; the first user gets 0, and a user not in the queue
		// gets -1.
		return sortedUsers(getQueue(user.getWorkgroupQueue())).collect(Collectors.toList()).indexOf(user);
	}

	@Override
	public int getQueueUserWaitingTime(User user) {
		Queue queue = getQueue(user.getWorkgroupQueue());
		int myPosition = getQueueUserPosition(user);
		int avgQueueWaitTime = queue.getAverageWaitingTime();
		// The average is in seconds. With an average of 20 s and position 2 the result is
		// 20 + 40 = 60 seconds; position -1 gives 0.
		final int waitingTime = avgQueueWaitTime + (avgQueueWaitTime * myPosition);
		return waitingTime >= 0 ? waitingTime : 0;
	}

	@Override
	public Collection<ISequenceAction> getRoomCreateActions(final Queue queue, final User user, final Room room) {
		final ArrayList<ISequenceAction> actions = new ArrayList<>();
		// An already created room yields an empty list; otherwise three steps run in order: create
		// the room, add the user, then send the user an invitation.
		if (!room.isCreated()) {
			actions.add(new Actions.CallAsyncMethod() {
				@Override
				public void proxy(final AsyncCallback asyncCallback) {
					try {
						mucController.createRoom(queue, room, asyncCallback);
					} catch (TelnolorStringprepException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onError(final Packet responseStanza, final String errorCondition) {
				}

				@Override
				protected void onSuccess(final Packet responseStanza) {
					// Marking the room created here makes a later offerAccepted skip these steps.
					room.setCreated(true);
				}

				@Override
				protected void onTimeout() {
				}
			});
			actions.add(new Actions.CallAsyncMethod() {
				@Override
				public void proxy(final AsyncCallback asyncCallback) {
					try {
						mucController.addUser(queue, room, user, asyncCallback);
					} catch (TelnolorStringprepException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onError(final Packet responseStanza, final String errorCondition) {
				}

				@Override
				protected void onSuccess(final Packet responseStanza) {
					// The user is bound to the room only once the MUC module confirms the join.
					user.setRoom(room);
				}

				@Override
				protected void onTimeout() {
				}
			});
			actions.add(new Actions.CallMethod() {
				@Override
				public void proxy() {
					try {
						joinQueueModule.sendUserInvitation(room.getRoomJID(), user, queue, null);
					} catch (TelnolorStringprepException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return actions;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(final Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(final Store store) {
		this.store = store;
	}

	public QueueStatusModule getUserQueueStatusModule() {
		return userQueueStatusModule;
	}

	public void setUserQueueStatusModule(final QueueStatusModule userQueueStatusModule) {
		this.userQueueStatusModule = userQueueStatusModule;
	}

	@Override
	public void initialize() {
		eventBus.registerAll(this);
		// Each listener reads its fields as character data under the event element; a member
		// leaving a room goes to handleRoomLeave.
		eventBus.addListener("RoomLeave", "telnolor:events:muc", event -> {
			Element eventItem = (Element) event;
			String roomJid = eventItem.getCDataStaticStr(new String[]{"RoomLeave", "room"});
			String nickname = eventItem.getCDataStaticStr(new String[]{"RoomLeave", "nickname"});
			String memberJid = eventItem.getCDataStaticStr(new String[]{"RoomLeave", "jid"});
			logger.info("Received RoomLeave: " + roomJid + "   " + nickname + "    " + memberJid);

			handleRoomLeave(roomJid, memberJid);
		});
		eventBus.addListener("RoomDestroyed", "telnolor:events:muc", event -> {
			Element eventItem = (Element) event;
			String roomJid = eventItem.getCDataStaticStr(new String[]{"RoomDestroyed", "room"});

			logger.info("Received RoomDestroyed: " + roomJid);

			removeRoom(roomJid);
		});
		eventBus.addListener("RoomCreated", "telnolor:events:muc", event -> {
			final Element eventItem = (Element) event;
			final String roomJid = eventItem.getCDataStaticStr(new String[]{"RoomCreated", "room"});
			final String creatorJid = eventItem.getCDataStaticStr(new String[]{"RoomCreated", "creatorJID"});
			logger.info("Received RoomCreated: " + roomJid);
			// Only rooms in the rooms map are marked; a room created elsewhere is ignored.
			final Room room = rooms.get(BareJID.bareJIDInstanceNS(roomJid));
			if (room != null) {
				room.setCreated(true);
			}
		});
	}

	@Override
	public void offerAccepted(final Offer offer) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Offer accepted. queue=" + offer.getQueue().getJid() + "; agent="
								  + offer.getAgent().getJid() + "; user=" + offer.getUser().getJid());
		}
		try {
			final Queue queue = offer.getQueue();
			final User user = offer.getUser();
			final Agent agent = offer.getAgent();
			// Reuses the user's room when one was set at join time, else builds and registers a
			// new one.
			final Room room = createRoomInstance(queue, user);
			final Sequencer sequencer = new Sequencer() {
				@Override
				public void onFailure() {
					// Handled as a reject: the offer is cleared so the user is matched again and the
					// agent's slot is free.
					offerRejected(offer);
				}

				@Override
				public void onFinish() {
					// Records the wait from join time to now, takes the user out of the queue and
					// turns the agent's offer slot into a room slot, so its busy slot count stays
					// the same.
					queue.getStats().addHandledUser(user.getJoinTime(), new Date());
					queue.removeUser(user);
					user.setOffer(null);
					agent.addRoom(room);
					agent.removeOffer(offer);
				}
			};
			// A room already created, for example by the join-time setup, skips its creation
			// steps; the agent steps always run.
			if (!room.isCreated()) {
				sequencer.add(getRoomCreateActions(queue, user, room));
			}
			sequencer.add(getAddAgentToRoomActions(queue, user, agent, room));
			sequencer.run();
		} catch (TelnolorStringprepException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void offerRejected(final Offer offer) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Offer rejected. queue=" + offer.getQueue().getJid() + "; agent="
								  + offer.getAgent().getJid() + "; user=" + offer.getUser().getJid());
		}
		final Queue queue = offer.getQueue();
		final User user = offer.getUser();
		// Freeing the agent's slot and clearing the user's offer before rematching lets this user
		// be matched again at once, possibly with the same agent.
		offer.getAgent().removeOffer(offer);
		user.setOffer(null);
		matchUsersWithAgents(queue);
	}

	@Override
	public void removeAgent(final Agent agent) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Removing agent " + agent.getJid() + " from queue " + agent.getWorkgroupQueue());
		}
		final Queue queue = getQueue(agent.getWorkgroupQueue());
		// The agent leaves the queue first, so the matching triggered by each addUser below cannot
		// choose it again.
		queue.removeAgent(agent);
		for (final Room room : agent.getRooms()) {
			// Queued users whose room is one of this agent's rooms go through addUser again, which
			// reruns the join hook and matching.
			queue.getUsers().stream().filter(u -> room.equals(u.getRoom())).forEach(u -> addUser(u));
		}
		for (final Offer offer : agent.getOffers()) {
			// Each pending offer is cleared on the user and dropped from the queue before the user
			// is queued again for a new match.
			offer.getUser().setOffer(null);
			queue.removeOffer(queue, offer.getUser().getJid(), agent);
			addUser(offer.getUser());
		}
	}

	@Override
	public void removeUser(final User user) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Removing user " + user.getJid() + " from queue " + user.getWorkgroupQueue());
		}
		final Queue queue = getQueue(user.getWorkgroupQueue());
		queue.removeUser(user);
	}

	@Override
	public void sendNotifications() {
		logger.finest("notify all");
		for (final Queue queue : queues.values()) {

			// Cutoff is 30 seconds ago: a party last updated 10 s ago is skipped, while one
			// updated 31 s ago, or never, is sent a status.
			long timeDiff = System.currentTimeMillis() - 30 * 1000;
			for (User user : queue.getUsers()) {
				if (user.getLastUpdateSendTime() != null && user.getLastUpdateSendTime().getTime() >= timeDiff) {
					continue;
				}
				sendUserStatus(queue, user);
			}

			for (Agent agent : queue.getAgents()) {
				if (agent.getLastUpdateSendTime() != null && agent.getLastUpdateSendTime().getTime() >= timeDiff) {
					continue;
				}
				sendAgentStatus(queue, agent);
			}
		}
	}

	@Override
	public void updateAgent(final Agent agent) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Updating status of agent " + agent.getJid());
		}
		final Queue queue = getQueue(agent.getWorkgroupQueue());
		matchUsersWithAgents(queue);
	}

	@Override
	public void updateUser(final User user) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Updating status of user " + user.getJid());
		}
		final Queue queue = getQueue(user.getWorkgroupQueue());
		matchUsersWithAgents(queue);
	}

	private void removeRoom(final String roomJid) {
		rooms.remove(BareJID.bareJIDInstanceNS(roomJid));
	}

	private Stream<User>  sortedUsers(Queue queue) {
		// Ascending join time, so the longest-waiting user comes first.
		return queue.getUsers().stream().sorted((l, r) -> l.getJoinTime().compareTo(r.getJoinTime()));
	}

	private void findRoomUser(String roomJid, String memberJid) {
		final Room room = rooms.get(BareJID.bareJIDInstanceNS(roomJid));
		if (room == null) {
			return;
		}
		final Queue queue = queues.get(room.getQueueJID());
		final User user = queue.getUser(JID.jidInstanceNS(memberJid));
		if (user == null) {
			return;
		}
	}

	private void handleRoomLeave(final String roomJid, final String memberJid) {
		final Room room = rooms.get(BareJID.bareJIDInstanceNS(roomJid));
		if (room == null) {
			return;
		}
		final Queue queue = queues.get(room.getQueueJID());
		// Only an agent leaving triggers cleanup, which frees its room slot and destroys the room;
		// any other member leaving changes nothing here.
		final Agent agent = queue.getAgent(JID.jidInstanceNS(memberJid));
		if (agent != null) {
			agent.removeRoom(room);
			try {
				mucController.destroyRoom(queue, room);
			} catch (TelnolorStringprepException e) {
				logger.log(Level.WARNING, "Something wrong with JID?", e);
			}
		}
	}

	private void sendOffer(final Queue queue, final User user, Agent agent) throws TelnolorStringprepException {
		final Offer offer = new Offer(queue, user, agent);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Agent " + agent.getJid() + " will handle user " + user.getJid());
		}
		// The offer is recorded on the queue, the agent and the user before it goes out, so
		// offerAccepted or offerRejected finds it on all three, and the agent's busy count already
		// includes it.
		queue.addOffer(offer);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Sending offer to agent " + offer.getAgent() + " from queue " + offer.getQueue());
		}
		agent.addOffer(offer);
		user.setOffer(offer);
		offerModule.sendOffer(user, agent, offerTimeout);
	}

	private void sendUserStatus(final Queue queue, final User user) {
		// The timestamp is set before sending, so a failed send also waits out the 30 s window
		// before it is tried again.
		user.setLastUpdateSendTime(new Date());
		try {
			userQueueStatusModule.sendCurrentStatus(queue, user);
		} catch (TelnolorStringprepException e) {
			logger.log(Level.WARNING, "Cannot send status update to user", e);
		}
	}

	private void sendAgentStatus(final Queue queue, final Agent agent) {
		// Same rule as for users: the send time is stamped first, then the agent and queue status
		// go out.
		agent.setLastUpdateSendTime(new Date());
		try {
			agentPresenceModule.sendAgentStatusUpdate(agent);
			agentPresenceModule.sendQueueStatusUpdate(agent);
		} catch (TelnolorStringprepException e) {
			logger.log(Level.WARNING, "Cannot send status update to agent", e);
		}
	}
}
