/*
 * Store bean that routes each add, lookup and listing to the repository named "default". The
 * repository class for a data source is chosen by DataSourceHelper from the source's resource URI.
 * initRepository and setDataSource are no-ops, so the pool works only through its per-source
 * repositories.
 */
package telnolor.workgroupqueues.data;

import java.util.Collection;
import java.util.Map;

import telnolor.db.DBInitException;
import telnolor.db.DataRepository;
import telnolor.db.DataSource;
import telnolor.db.DataSourceHelper;
import telnolor.db.beans.MDRepositoryBean;
import telnolor.db.beans.MDRepositoryBeanWithStatistics;
import telnolor.kernel.beans.Bean;
import telnolor.workgroupqueues.WorkgroupQueuesComponent;
import telnolor.xmpp.jid.BareJID;

@Bean(name = "repositoryPool", parent = WorkgroupQueuesComponent.class, active = true)
public class RepoPool
		extends MDRepositoryBeanWithStatistics<Store>
		implements Store {

	public RepoPool() {
		super(new Class[0]);
	}

	@Override
	public void addWorkgroupQueue(WorkgroupQueueEntity queue) {
		// Only the "default" repository is used; the same holds for both read methods.
		this.getRepository("default").addWorkgroupQueue(queue);
	}

	@Override
	public Class<?> getDefaultBeanClass() {
			// Configuration bean class used for each per-source repository.
			return MessageArchiveRepositoryConfigBean.class;
	}

	@Override
	public WorkgroupQueueEntity getWorkgroupQueue(BareJID queueJID) {
		return this.getRepository("default").getWorkgroupQueue(queueJID);
	}

	@Override
	public Collection<WorkgroupQueueEntity> getWorkgroupQueues() {
		return this.getRepository("default").getWorkgroupQueues();
	}

	@Override
	public void initRepository(String connection_str, Map<String, String> params) throws DBInitException {
	}

	@Override
	public void setDataSource(DataRepository data_repo) {
	}

	@Override
	protected Class findClassForDataSource(DataSource dataSource) throws DBInitException {
		// The implementation of Store is picked from the data source's resource URI.
		return DataSourceHelper.getDefaultClass(Store.class, dataSource.getResourceUri());
	}


	public static class MessageArchiveRepositoryConfigBean
			extends MDRepositoryBean.MDRepositoryConfigBean<Store> {

	}
}
