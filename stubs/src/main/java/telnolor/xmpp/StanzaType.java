/* Stand-in for the Telnolor server: the values of a stanza's type attribute that the code tells apart. */
package telnolor.xmpp;

public enum StanzaType {
	get,
	set,
	result,
	error,
	unavailable;
}
