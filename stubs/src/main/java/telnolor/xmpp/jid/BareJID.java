/*
 * Stand-in for the Telnolor server: a JID without resource, local@domain. Local part and domain are
 * folded to lower case; equality is by value.
 */
package telnolor.xmpp.jid;

import java.util.Objects;

import telnolor.util.stringprep.TelnolorStringprepException;

public class BareJID {

	private final String localpart;
	private final String domain;

	BareJID(String localpart, String domain) throws TelnolorStringprepException {
		if (domain == null || domain.isEmpty() || !domain.matches("[^\\s@/<>'\"&]+")) {
			throw new TelnolorStringprepException("Invalid domain: " + domain);
		}
		if (localpart != null && !localpart.matches("[^\\s@/:<>'\"&]+")) {
			throw new TelnolorStringprepException("Invalid local part: " + localpart);
		}
		this.localpart = localpart == null ? null : localpart.toLowerCase();
		this.domain = domain.toLowerCase();
	}

	public static BareJID bareJIDInstance(String jid) throws TelnolorStringprepException {
		return JID.jidInstance(jid).getBareJID();
	}

	public static BareJID bareJIDInstance(String localpart, String domain) throws TelnolorStringprepException {
		return new BareJID(localpart, domain);
	}

	/** As bareJIDInstance, but an invalid address gives null instead of an exception. */
	public static BareJID bareJIDInstanceNS(String jid) {
		JID full = JID.jidInstanceNS(jid);
		return full == null ? null : full.getBareJID();
	}

	public String getLocalpart() {
		return localpart;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BareJID && Objects.equals(localpart, ((BareJID) o).localpart)
				&& domain.equals(((BareJID) o).domain);
	}

	@Override
	public int hashCode() {
		return Objects.hash(localpart, domain);
	}

	@Override
	public String toString() {
		return localpart == null ? domain : localpart + "@" + domain;
	}
}
