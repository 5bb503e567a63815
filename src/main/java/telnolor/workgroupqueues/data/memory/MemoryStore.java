/*
 * Keeps workgroup queues only in memory, in a concurrent map keyed by queue JID, so the data is
 * lost on restart and no data source or setup is used.
 */
package telnolor.workgroupqueues.data.memory;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.db.DBInitException;
import telnolor.db.DataRepository;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.xmpp.jid.BareJID;

public class MemoryStore
		implements Store {

	private final ConcurrentHashMap<BareJID, WorkgroupQueueEntity> queues = new ConcurrentHashMap<>();

	@Override
	public void addWorkgroupQueue(WorkgroupQueueEntity queue) {
		// Adding a queue whose JID is already present replaces the earlier entity.
		queues.put(queue.getJid(), queue);
	}

	@Override
	public WorkgroupQueueEntity getWorkgroupQueue(BareJID queueJID) {
		return queues.get(queueJID);
	}

	@Override
	public Collection<WorkgroupQueueEntity> getWorkgroupQueues() {
		// The view is read-only but live, so it shows queues added later.
		return Collections.unmodifiableCollection(queues.values());
	}

	public void initRepository(String resourceUri, Map<String, String> params) throws DBInitException {
		// nothing to do
	}

	@Override
	public void setDataSource(DataRepository dataSource) {
		// nothing to do
	}
}
