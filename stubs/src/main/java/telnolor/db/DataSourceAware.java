/* Stand-in for the Telnolor server: a repository set up with a resource URI and then its data source. */
package telnolor.db;

import java.util.Map;

public interface DataSourceAware<T extends DataSource> {

	void initRepository(String resourceUri, Map<String, String> params) throws DBInitException;

	void setDataSource(T dataSource);
}
