/*
 * Persistence contract for workgroup queues: add one, look one up by bare JID, or list all; it
 * also accepts a DataRepository as its data source.
 */
package telnolor.workgroupqueues.data;

import java.util.Collection;

import telnolor.db.DataRepository;
import telnolor.db.DataSourceAware;
import telnolor.db.Repository;
import telnolor.xmpp.jid.BareJID;

public interface Store
		extends DataSourceAware<DataRepository>, Repository {

	void addWorkgroupQueue(WorkgroupQueueEntity queue);

	WorkgroupQueueEntity getWorkgroupQueue(BareJID queueJID);

	Collection<WorkgroupQueueEntity> getWorkgroupQueues();

}
