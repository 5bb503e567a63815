/*
 * Holds one workgroup queue's waiting users, its agents and the offers pending between them, each
 * in a concurrent map keyed by JID or by the Offer key string. It also keeps wait-time statistics
 * and an open, active or closed status. Totals such as current and maximum chats are summed over
 * the agents on each call rather than stored. Queues compare equal by JID alone.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class Queue {

	public static enum Status {
		open,
		active,
		closed;
	}

	/**
	 * Used by getMaxChats for an agent whose own maximum is null; it is static and not final, so
	 * every queue shares one value.
	 */
	static int defaultMaxChats = 5;
	private final ConcurrentHashMap<JID, Agent> agents = new ConcurrentHashMap<JID, Agent>();
	private final BareJID jid;
	private final String mucDomain;
	private final ConcurrentHashMap<String, Offer> offers = new ConcurrentHashMap<String, Offer>();
	private final QueueStats stats = new QueueStats();
	private final ConcurrentHashMap<JID, User> users = new ConcurrentHashMap<JID, User>();
	private Status status = Status.open;

	public Queue(BareJID jid, String mucDomain) {
		this.jid = jid;
		this.mucDomain = mucDomain;
	}

	public void addAgent(Agent agent) {
		// An agent with the same JID replaces the earlier entry.
		this.agents.put(agent.getJid(), agent);
	}

	public void addOffer(Offer offer) {
		String key = offer.getKey();
		// An offer for the same queue, user and agent replaces the earlier one.
		offers.put(key, offer);
	}

	public void addUser(User user) {
		this.users.put(user.getJid(), user);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Queue queue = (Queue) o;

		if (!jid.equals(queue.jid)) return false;

		return true;
	}

	public Agent getAgent(JID jid) {
		return this.agents.get(jid);
	}

	public Collection<Agent> getAgents() {
		return Collections.unmodifiableCollection(this.agents.values());
	}

	public int getAvailableAgents() {
		// Counts every registered agent, whatever its busy slots.
		return this.agents.size();
	}

	public int getAverageWaitingTime() {
		// Converts the average in milliseconds to whole seconds, dropping the fraction, so 2500.7
		// ms gives 2.
		return (int) (stats.getAverageWaitTime() / 1000);
	}

	public int getCurrentChats() {
		int count = 0;

		for (Agent a : this.agents.values()) {
			count += a.getBusySlots();
		}

		return count;
	}

	public BareJID getJid() {
		return jid;
	}

	public int getMaxChats() {
		int count = 0;

		for (Agent a : this.agents.values()) {
			// For example, agents with maximums 3 and null give 3 + 5 = 8.
			count += (a.getMaxChats() == null ? defaultMaxChats : a.getMaxChats());
		}

		return count;
	}

	public String getMucDomain() {
		return mucDomain;
	}

	public Collection<Offer> getOffers() {
		// Unlike agents and users, this returns the map's live view without wrapping, so removing
		// through it changes the queue's offers.
		return this.offers.values();
	}

	public Date getOldestTime() {
		Date date = null;

		for (User u : this.users.values()) {
			// Keeps the earliest join time, and stays null when no users are waiting.
			if (date == null || date.after(u.getJoinTime())) {
				date = u.getJoinTime();
			}
		}

		return date;
	}

	public QueueStats getStats() {
		return stats;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public User getUser(JID jid) {
		return this.users.get(jid);
	}

	public Collection<User> getUsers() {
		return Collections.unmodifiableCollection(this.users.values());
	}

	@Override
	public int hashCode() {
		return jid.hashCode();
	}

	public void removeAgent(Agent agent) {
		this.agents.remove(agent.getJid());
	}

	public Offer removeOffer(Queue queue, JID userJID, Agent agent) {
		// Builds the key from the given user JID, so no User object is needed; the queue argument,
		// not this queue, supplies the queue part.
		return offers.remove(Offer.getKey(queue.getJid(), userJID, agent.getJid()));
	}

	public void removeUser(User user) {
		this.users.remove(user.getJid());
	}

	private Offer findOffer(Queue queue, User user, Agent agent) {
		return offers.get(Offer.getKey(queue, user, agent));
	}

	private Offer removeOfferFor(Queue queue, User user, Agent agent) {
		return offers.remove(Offer.getKey(queue, user, agent));
	}

}
