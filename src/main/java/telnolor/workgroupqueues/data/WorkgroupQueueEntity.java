/*
 * Mutable record of one queue. Its identity is the JID alone: equals and hashCode use only jid, so
 * entities with the same JID but different agents or descriptions are equal. All other fields are
 * set after construction.
 */
package telnolor.workgroupqueues.data;

import java.util.Date;

import telnolor.xmpp.jid.BareJID;

public class WorkgroupQueueEntity {

	private final BareJID jid;

	private BareJID[] agents;

	private Date creationDate;
	private BareJID creatorJid;
	private String description;
	private String mucDomain;

	/**
	 * A null jid makes equals and hashCode throw NullPointerException.
	 */
	public WorkgroupQueueEntity(BareJID jid) {
		this.jid = jid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		WorkgroupQueueEntity entity = (WorkgroupQueueEntity) o;

		return jid.equals(entity.jid);
	}

	public BareJID[] getAgents() {
		return agents;
	}

	/**
	 * Stored without copying, so later changes to the caller's array show through getAgents.
	 */
	public void setAgents(BareJID[] agents) {
		this.agents = agents;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public BareJID getCreatorJid() {
		return creatorJid;
	}

	public void setCreatorJid(BareJID creatorJid) {
		this.creatorJid = creatorJid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BareJID getJid() {
		return jid;
	}

	public String getMucDomain() {
		return mucDomain;
	}

	public void setMucDomain(String mucDomain) {
		this.mucDomain = mucDomain;
	}

	@Override
	public int hashCode() {
		return jid.hashCode();
	}

}
