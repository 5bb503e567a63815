/* Stand-in for the Telnolor server: an address that is not a valid JID. */
package telnolor.util.stringprep;

public class TelnolorStringprepException extends Exception {

	public TelnolorStringprepException(String message) {
		super(message);
	}
}
