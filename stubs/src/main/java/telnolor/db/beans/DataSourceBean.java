/* Stand-in for the Telnolor server: the data sources configured as dataSource/<name>/uri. */
package telnolor.db.beans;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import telnolor.component.DSLBeanConfigurator;
import telnolor.db.DBInitException;
import telnolor.db.DataRepository;
import telnolor.db.JDBCDataRepository;
import telnolor.kernel.beans.Inject;

public class DataSourceBean {

	private final Map<String, JDBCDataRepository> dataSources = new HashMap<>();
	@Inject
	private DSLBeanConfigurator configurator;

	/** The data source of that name, connected the first time it is asked for. */
	public synchronized DataRepository getDataSource(String name) throws DBInitException {
		JDBCDataRepository dataSource = dataSources.get(name);
		if (dataSource == null) {
			Object uri = configurator.getProperties().get("dataSource/" + name + "/uri");
			if (uri == null || !uri.toString().startsWith("jdbc:")) {
				throw new DBInitException("No JDBC data source configured as dataSource/" + name + "/uri", null);
			}
			try {
				dataSource = new JDBCDataRepository(uri.toString());
			} catch (SQLException e) {
				throw new DBInitException("Cannot connect to " + uri, e);
			}
			dataSources.put(name, dataSource);
		}
		return dataSource;
	}

	/** Closes the connections, as the server stops. */
	public synchronized void close() throws SQLException {
		for (JDBCDataRepository dataSource : dataSources.values()) {
			dataSource.close();
		}
		dataSources.clear();
	}
}
