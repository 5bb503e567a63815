/*
 * Holds one waiting user's state in a workgroup queue: join time, last update send time, current
 * offer, room and whether queue notifications are wanted. Equality and hash use both the user JID
 * and the queue JID, so the same JID in two queues gives two distinct users.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Date;

import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class User {

	private final JID jid;
	private final BareJID workgroupQueueJID;
	/**
	 * Defaults to the moment the object is built; Queue.getOldestTime compares these values to
	 * find the longest waiter.
	 */
	private Date joinTime = new Date();
	/**
	 * Null until first set.
	 */
	private Date lastUpdateSendTime;
	private Offer offer;
	private boolean queueNotifications;
	private Room room;

	public User(JID jid, BareJID workgroupQueueJID) {
		this.jid = jid;
		this.workgroupQueueJID = workgroupQueueJID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		User user = (User) o;

		if (!jid.equals(user.jid)) return false;
		if (!workgroupQueueJID.equals(user.workgroupQueueJID)) return false;

		return true;
	}

	public JID getJid() {
		return jid;
	}

	public Date getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(Date joinTime) {
		this.joinTime = joinTime;
	}

	public Date getLastUpdateSendTime() {
		return lastUpdateSendTime;
	}

	public void setLastUpdateSendTime(Date lastUpdateSendTime) {
		this.lastUpdateSendTime = lastUpdateSendTime;
	}

	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}

	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	public BareJID getWorkgroupQueue() {
		return workgroupQueueJID;
	}

	@Override
	public int hashCode() {
		int result = jid.hashCode();
		// Combines the two JID hashes with the usual 31 multiplier, matching the two fields that
		// equals compares.
		result = 31 * result + workgroupQueueJID.hashCode();
		return result;
	}

	public boolean isQueueNotifications() {
		return queueNotifications;
	}

	public void setQueueNotifications(boolean queueNotifications) {
		this.queueNotifications = queueNotifications;
	}

}
