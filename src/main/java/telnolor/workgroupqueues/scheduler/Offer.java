/*
 * Records that an agent has been offered a user from a queue, and when. It also builds the string
 * key that Queue uses to store and find offers from the three JIDs.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Date;

import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class Offer {

	public static String getKey(Queue queue, User user, Agent agent) {
		return getKey(queue.getJid(), user.getJid(), agent.getJid());
	}

	/**
	 * Joins the string forms of the three JIDs with colons, so offers with the same queue, user
	 * and agent always give equal keys.
	 */
	public static String getKey(BareJID queue, JID user, JID agent) {
		return queue + ":" + user + ":" + agent;
	}

	private final Agent agent;
	private final Queue queue;
	private final Date timestamp;
	private final User user;

	public Offer(Queue queue, User user, Agent agent) {
		// Stamps the offer with the current time.
		this(queue, user, agent, new Date());
	}

	public Offer(Queue queue, User user, Agent agent, Date timestamp) {
		this.user = user;
		this.agent = agent;
		this.timestamp = timestamp;
		this.queue = queue;
	}

	public Agent getAgent() {
		return agent;
	}

	public String getKey() {
		return getKey(this.queue, this.user, this.agent);
	}

	public Queue getQueue() {
		return queue;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public User getUser() {
		return user;
	}

}
