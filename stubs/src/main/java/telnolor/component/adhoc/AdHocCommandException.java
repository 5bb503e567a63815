/* Stand-in for the Telnolor server: a command failure, answered with a stanza error. */
package telnolor.component.adhoc;

import telnolor.component.exceptions.ComponentException;
import telnolor.xmpp.Authorization;

public class AdHocCommandException extends ComponentException {

	public AdHocCommandException(Authorization errorCondition, String text) {
		super(errorCondition, text);
	}
}
