/* Stand-in for the Telnolor server: a DataRepository over one JDBC connection. */
package telnolor.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.xmpp.jid.BareJID;

public class JDBCDataRepository implements DataRepository, AutoCloseable {

	private final String resourceUri;
	private final Connection connection;
	private final Map<String, PreparedStatement> statements = new ConcurrentHashMap<>();

	public JDBCDataRepository(String resourceUri) throws SQLException {
		this.resourceUri = resourceUri;
		this.connection = DriverManager.getConnection(resourceUri);
	}

	@Override
	public String getResourceUri() {
		return resourceUri;
	}

	@Override
	public void initPreparedStatement(String key, String sql) throws SQLException {
		statements.put(key, connection.prepareStatement(sql));
	}

	@Override
	public PreparedStatement getPreparedStatement(BareJID jid, String key) throws SQLException {
		PreparedStatement statement = statements.get(key);
		if (statement == null) {
			throw new SQLException("No statement prepared for " + key);
		}
		return statement;
	}

	@Override
	public void release(Statement statement, ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
			// nothing more can be done with a result set that fails to close
		}
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}
}
