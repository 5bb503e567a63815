/*
 * Stores workgroup queues as rows of the tig_workgroup_queue table through prepared statements
 * kept by a shared DataRepository. setDataSource must run first, because it keeps the repository
 * and registers the four SQL statements under the key constants that every read and write fetches
 * again. Writes turn an entity into column values and join its agents into one comma-separated
 * string. Reads map each row back through readEntity, which splits that string again. Each SQL
 * failure is logged at WARNING level and rethrown wrapped in a RuntimeException.
 */
package telnolor.workgroupqueues.data.jdbc;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.db.DBInitException;
import telnolor.db.DataRepository;
import telnolor.db.Repository;
import telnolor.db.util.RepositoryVersionAware;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.xmpp.jid.BareJID;

/**
 * Offered for resource URIs matching the regular expression jdbc:.*, and tied to the schema id and
 * name held in Schema.
 */
@Repository.Meta(supportedUris = {"jdbc:.*"})
@Repository.SchemaId(id = Schema.WORKGROUP_SCHEMA_ID, name = Schema.WORKGROUP_SCHEMA_NAME)
public class JDBCWorkgroupQueuesRepository
		implements RepositoryVersionAware, Store {

	// Each key pairs one SQL text in initPreparedStatements with the method that fetches it, so a
	// key and its statement must stay matched.
	public static final String ADD_QUEUEY_KEY = "ADD_QUEUEY_KEY";
	public static final String GET_QUEUEY_KEY = "GET_QUEUEY_KEY";
	public static final String UPDATE_QUEUEY_KEY = "UPDATE_QUEUEY_KEY";
	public static final String GET_QUEUES_KEY = "GET_QUEUES_KEY";

	// Joins agents with commas and no spaces, the form readEntity splits; two agents a@d and b@d
	// give "a@d,b@d". A null or empty array gives the empty string, which reads back as no agents.
	private static String agentsToString(BareJID[] agents) {
		if (agents == null) {
			return "";
		}
		int last = agents.length - 1;
		if (last == -1) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= last; i++) {
				sb.append(String.valueOf(agents[i]));
				if (i != last) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
	}

	protected final Logger log = Logger.getLogger(this.getClass().getName());

	protected DataRepository dataRepository;

	@Override
	public void addWorkgroupQueue(WorkgroupQueueEntity queue) {
		PreparedStatement statement = null;
		try {
			statement = dataRepository.getPreparedStatement(null, ADD_QUEUEY_KEY);
			// Holding the statement's lock keeps parameter setting and execution together, so
			// another thread locking the same statement cannot change parameters in between.
			synchronized (statement) {
				statement.setString(1, queue.getJid().toString());
				statement.setString(2, queue.getDescription());
				statement.setString(3, queue.getMucDomain());
				// Converted through its millisecond value; the creation date and creator JID must
				// both be non-null.
				statement.setDate(4, new Date(queue.getCreationDate().getTime()));
				statement.setString(5, queue.getCreatorJid().toString());
				statement.setString(6, agentsToString(queue.getAgents()));
				statement.executeUpdate();
			}
		} catch (SQLException e) {
			log.log(Level.WARNING, "Can't add Workgroup Queue to database", e);
			throw new RuntimeException(e);
		} finally {
			dataRepository.release(null, null);
		}

	}

	@Override
	public WorkgroupQueueEntity getWorkgroupQueue(BareJID queueJID) {
		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			statement = dataRepository.getPreparedStatement(null, GET_QUEUEY_KEY);
			synchronized (statement) {
				statement.setString(1, queueJID.toString());
				rs = statement.executeQuery();
				// Only the first matching row is read; with no match, control falls through to
				// return null.
				if (rs.next()) {
					return readEntity(rs);
				}
			}
		} catch (SQLException e) {
			log.log(Level.WARNING, "Can't get Workgroup Queue from database", e);
			throw new RuntimeException(e);
		} finally {
			dataRepository.release(null, rs);
		}
		return null;
	}

	@Override
	public Collection<WorkgroupQueueEntity> getWorkgroupQueues() {
		// Stays empty rather than null when the table has no rows.
		List<WorkgroupQueueEntity> results = new ArrayList<WorkgroupQueueEntity>();

		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			statement = dataRepository.getPreparedStatement(null, GET_QUEUES_KEY);
			synchronized (statement) {
				rs = statement.executeQuery();
				while (rs.next()) {
					results.add(readEntity(rs));
				}
			}
		} catch (SQLException e) {
			log.log(Level.WARNING, "Can't get Workgroup Queues from database", e);
			throw new RuntimeException(e);
		} finally {
			dataRepository.release(null, rs);
		}
		return results;
	}

	public void initRepository(String resource_uri, Map<String, String> params)
			throws DBInitException {
	}

	@Override
	public void setDataSource(DataRepository repository) {
		// Set before any store call, since each one fetches its statement from this repository; a
		// failed registration is rethrown unchecked.
		this.dataRepository = repository;
		try {
			initPreparedStatements(dataRepository);
		} catch (SQLException ex) {
			throw new RuntimeException("Cannot initialize database", ex);
		}
	}

	// Changes only description, MUC domain and agents of the row with the same jid; creation date
	// and creator keep their inserted values.
	public void updateWorkgroupQueue(WorkgroupQueueEntity queue) {
		PreparedStatement statement = null;
		try {
			statement = dataRepository.getPreparedStatement(null, UPDATE_QUEUEY_KEY);
			synchronized (statement) {
				statement.setString(1, queue.getDescription());
				statement.setString(2, queue.getMucDomain());
				statement.setString(3, agentsToString(queue.getAgents()));
				// The jid binds last because it fills the WHERE clause after the three SET
				// columns.
				statement.setString(4, queue.getJid().toString());
				statement.executeUpdate();
			}
		} catch (SQLException e) {
			log.log(Level.WARNING, "Can't update Workgroup Queue to database", e);
			throw new RuntimeException(e);
		} finally {
			dataRepository.release(null, null);
		}

	}

	// Both SELECTs use *, so readEntity finds columns by name, not position.
	protected void initPreparedStatements(DataRepository dataRepository) throws SQLException {
		dataRepository.initPreparedStatement(ADD_QUEUEY_KEY,
											 "INSERT INTO tig_workgroup_queue (jid, description, muc_domain,"
													 + " creation_date, creator_jid, agents) VALUES (?, ?, ?, ?, ?, ?)");
		dataRepository.initPreparedStatement(UPDATE_QUEUEY_KEY,
											 "UPDATE tig_workgroup_queue SET description=?, muc_domain=?,"
													 + " agents=? WHERE jid=?");
		dataRepository.initPreparedStatement(GET_QUEUES_KEY, "SELECT * FROM tig_workgroup_queue");
		dataRepository.initPreparedStatement(GET_QUEUEY_KEY, "SELECT * FROM tig_workgroup_queue WHERE jid=?");
	}

	private WorkgroupQueueEntity readEntity(ResultSet rs) throws SQLException {
		BareJID queueJID = BareJID.bareJIDInstanceNS(rs.getString("jid"));
		WorkgroupQueueEntity entity = new WorkgroupQueueEntity(queueJID);
		entity.setDescription(rs.getString("description"));
		String temp = rs.getString("muc_domain");
		// A null or blank MUC domain leaves the entity's own value in place.
		if (temp != null && !temp.trim().isEmpty()) {
			entity.setMucDomain(temp);
		}
		entity.setCreationDate(rs.getDate("creation_date"));
		entity.setCreatorJid(BareJID.bareJIDInstanceNS(rs.getString("creator_jid")));
		temp = rs.getString("agents");
		// Splitting "a@d,b@d" gives two agents; spaces around commas are kept, and a blank column
		// leaves agents unset.
		if (temp != null && !temp.trim().isEmpty()) {
			String[] jids = temp.split(",");
			entity.setAgents(new BareJID[jids.length]);
			for (int i = 0; i < jids.length; i++) {
				entity.getAgents()[i] = BareJID.bareJIDInstanceNS(jids[i]);
			}
		}
		return entity;
	}
}
