/* Stand-in for the Telnolor server: a full JID, local@domain/resource; equality is by value. */
package telnolor.xmpp.jid;

import java.util.Objects;

import telnolor.util.stringprep.TelnolorStringprepException;

public class JID {

	private final BareJID bareJID;
	private final String resource;

	private JID(BareJID bareJID, String resource) {
		this.bareJID = bareJID;
		this.resource = resource;
	}

	public static JID jidInstance(String jid) throws TelnolorStringprepException {
		if (jid == null) {
			throw new TelnolorStringprepException("No address");
		}
		int slash = jid.indexOf('/');
		String resource = slash < 0 ? null : jid.substring(slash + 1);
		if (resource != null && resource.isEmpty()) {
			throw new TelnolorStringprepException("Empty resource: " + jid);
		}
		String bare = slash < 0 ? jid : jid.substring(0, slash);
		int at = bare.indexOf('@');
		return new JID(new BareJID(at < 0 ? null : bare.substring(0, at), bare.substring(at + 1)), resource);
	}

	/** As jidInstance, but an invalid address gives null instead of an exception. */
	public static JID jidInstanceNS(String jid) {
		try {
			return jidInstance(jid);
		} catch (TelnolorStringprepException e) {
			return null;
		}
	}

	public BareJID getBareJID() {
		return bareJID;
	}

	public String getLocalpart() {
		return bareJID.getLocalpart();
	}

	public String getDomain() {
		return bareJID.getDomain();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JID && bareJID.equals(((JID) o).bareJID) && Objects.equals(resource, ((JID) o).resource);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bareJID, resource);
	}

	@Override
	public String toString() {
		return resource == null ? bareJID.toString() : bareJID + "/" + resource;
	}
}
