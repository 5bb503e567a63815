/* Stand-in for the Telnolor server: a configured data source. */
package telnolor.db;

public interface DataSource {

	String getResourceUri();
}
