/* Stand-in for the Telnolor server: what the component reads of a presence stanza. */
package telnolor.server;

public class Presence {

	public static final String[] PRESENCE_SHOW_PATH = {"presence", "show"};

	private Presence() {
	}
}
