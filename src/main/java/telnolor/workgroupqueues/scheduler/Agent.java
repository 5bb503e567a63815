/*
 * Tracks one agent's place in one workgroup queue: who it is, the offers sent to it and the rooms
 * it serves, along with its presence state, chat limit and last status push time. Offers and rooms
 * each change only under their own set's lock, and together they make up the busy slot count that
 * the scheduler compares against the chat limit. Equality uses the agent JID plus the queue, so
 * one JID serving two queues counts as two distinct agents.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class Agent {

	public enum State {
		chat,
		away,
		xa,
		dnd;
	}

	private final JID jid;

	/**
	 * Pending offers; each one takes a busy slot until it is removed.
	 */
	private final Set<Offer> offers = new HashSet<>();

	private final Set<Room> rooms = new HashSet<>();

	private final BareJID workgroupQueue;

	private boolean agentStatusUpdateRequested;

	private Date lastUpdateSendTime;

	/**
	 * Null when unset; the scheduler then falls back to Queue.defaultMaxChats.
	 */
	private Integer maxChats;

	private State state;

	public Agent(final JID jid, final BareJID workgroupQueue) {
		this.jid = jid;
		this.workgroupQueue = workgroupQueue;
	}

	public void addOffer(final Offer offer) {
		synchronized (offers) {
			offers.add(offer);
		}
	}

	public void addRoom(final Room room) {
		synchronized (rooms) {
			rooms.add(room);
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final Agent agent = (Agent) o;

		if (!jid.equals(agent.jid))
			return false;
		return workgroupQueue.equals(agent.workgroupQueue);
	}

	/**
	 * Two rooms and one pending offer give 3; the scheduler picks the agent only while its limit
	 * is above this number.
	 */
	public int getBusySlots() {
		return rooms.size() + offers.size();
	}

	public JID getJid() {
		return jid;
	}

	public Date getLastUpdateSendTime() {
		return lastUpdateSendTime;
	}

	public void setLastUpdateSendTime(final Date lastUpdateSendTime) {
		this.lastUpdateSendTime = lastUpdateSendTime;
	}

	public Integer getMaxChats() {
		return maxChats;
	}

	public void setMaxChats(final Integer maxChats) {
		this.maxChats = maxChats;
	}

	public Collection<Offer> getOffers() {
		return Collections.unmodifiableCollection(offers);
	}

	public Collection<Room> getRooms() {
		return Collections.unmodifiableCollection(rooms);
	}

	public State getState() {
		return state;
	}

	public void setState(final State state) {
		this.state = state;
	}

	public BareJID getWorkgroupQueue() {
		return workgroupQueue;
	}

	@Override
	public int hashCode() {
		int result = jid.hashCode();
		result = 31 * result + workgroupQueue.hashCode();
		return result;
	}

	public boolean isAgentStatusUpdateRequested() {
		return agentStatusUpdateRequested;
	}

	public void setAgentStatusUpdateRequested(final boolean agentStatusUpdateRequested) {
		this.agentStatusUpdateRequested = agentStatusUpdateRequested;
	}

	public void removeOffer(final Offer offer) {
		synchronized (offers) {
			offers.remove(offer);
		}
	}

	public void removeRoom(final Room room) {
		synchronized (rooms) {
			rooms.remove(room);
		}
	}
}
