/*
 * Describes a chat room by its JID and the queue it belongs to, with a flag for whether it has
 * been created. Rooms compare equal by room JID only.
 */
package telnolor.workgroupqueues.scheduler;

import telnolor.xmpp.jid.BareJID;

public class Room {

	private final BareJID queueJID;
	private final BareJID roomJID;
	/**
	 * Starts false and changes only through setCreated.
	 */
	private boolean created = false;

	public Room(BareJID roomJID, BareJID queueJID) {
		this.roomJID = roomJID;
		this.queueJID = queueJID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Room room = (Room) o;

		if (!roomJID.equals(room.roomJID)) return false;

		return true;
	}

	public BareJID getQueueJID() {
		return queueJID;
	}

	public BareJID getRoomJID() {
		return roomJID;
	}

	@Override
	public int hashCode() {
		return roomJID.hashCode();
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

}
