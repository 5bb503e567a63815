/* Stand-in for the Telnolor server: an SQL data source whose statements are prepared once, by key. */
package telnolor.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import telnolor.xmpp.jid.BareJID;

public interface DataRepository extends DataSource {

	void initPreparedStatement(String key, String sql) throws SQLException;

	/** The statement prepared under key; the JID may choose among connections, here there is one. */
	PreparedStatement getPreparedStatement(BareJID jid, String key) throws SQLException;

	/** Closes the result set; prepared statements stay open for the next use. */
	void release(Statement statement, ResultSet resultSet);
}
