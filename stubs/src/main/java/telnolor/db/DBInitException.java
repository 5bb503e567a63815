/* Stand-in for the Telnolor server: a repository or data source that cannot be set up. */
package telnolor.db;

public class DBInitException extends Exception {

	public DBInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
