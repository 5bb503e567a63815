/* Stand-in for the Telnolor server: an XEP-0050 command of a component, found by its node. */
package telnolor.component.adhoc;

import telnolor.xmpp.jid.JID;

public interface AdHocCommand {

	void execute(AdhHocRequest request, AdHocResponse response) throws AdHocCommandException;

	String getName();

	String getNode();

	boolean isAllowedFor(JID jid);
}
