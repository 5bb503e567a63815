/* Stand-in for the Telnolor server: the stanza error conditions, each with its error type. */
package telnolor.xmpp;

public enum Authorization {
	BAD_REQUEST("bad-request", "modify"),
	CONFLICT("conflict", "cancel"),
	FEATURE_NOT_IMPLEMENTED("feature-not-implemented", "cancel"),
	FORBIDDEN("forbidden", "auth"),
	INTERNAL_SERVER_ERROR("internal-server-error", "wait"),
	ITEM_NOT_FOUND("item-not-found", "cancel"),
	NOT_AUTHORIZED("not-authorized", "auth");

	private final String condition;
	private final String errorType;

	Authorization(String condition, String errorType) {
		this.condition = condition;
		this.errorType = errorType;
	}

	public String getCondition() {
		return condition;
	}

	public String getErrorType() {
		return errorType;
	}
}
