/*
 * Stand-in for the Telnolor server: a repository per data source, of the class that
 * findClassForDataSource names, created the first time it is asked for.
 */
package telnolor.db.beans;

import java.util.HashMap;
import java.util.Map;

import telnolor.db.DBInitException;
import telnolor.db.DataRepository;
import telnolor.db.DataSource;
import telnolor.db.DataSourceAware;
import telnolor.db.DataSourceHelper;
import telnolor.kernel.beans.Inject;

public abstract class MDRepositoryBean<T extends DataSourceAware> {

	private final Map<String, T> repositories = new HashMap<>();
	@Inject
	private DataSourceBean dataSourceBean;

	/** The stand-in takes its repository class from findClassForDataSource alone. */
	public MDRepositoryBean(Class<?>... repositoryClasses) {
	}

	public abstract Class<?> getDefaultBeanClass();

	protected abstract Class findClassForDataSource(DataSource dataSource) throws DBInitException;

	@SuppressWarnings("unchecked")
	public synchronized T getRepository(String dataSourceName) {
		T repository = repositories.get(dataSourceName);
		if (repository == null) {
			try {
				DataRepository dataSource = dataSourceBean.getDataSource(dataSourceName);
				repository = (T) findClassForDataSource(dataSource).getDeclaredConstructor().newInstance();
				repository.initRepository(dataSource.getResourceUri(), new HashMap<>());
				repository.setDataSource(dataSource);
			} catch (DBInitException | ReflectiveOperationException e) {
				throw new IllegalStateException("No repository for data source " + dataSourceName, e);
			}
			repositories.put(dataSourceName, repository);
		}
		return repository;
	}

	/** The configuration of one data source's repository. */
	public static class MDRepositoryConfigBean<T> {
	}
}
