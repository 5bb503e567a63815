/* Stand-in for the Telnolor server: a failure that the component answers with a stanza error. */
package telnolor.component.exceptions;

import telnolor.xmpp.Authorization;

public class ComponentException extends Exception {

	private final Authorization errorCondition;

	public ComponentException(Authorization errorCondition) {
		this(errorCondition, null);
	}

	public ComponentException(Authorization errorCondition, String text) {
		super(text);
		this.errorCondition = errorCondition;
	}

	public Authorization getErrorCondition() {
		return errorCondition;
	}
}
