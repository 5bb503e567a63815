/* Stand-in for the Telnolor server: an MDRepositoryBean; the stand-in keeps no statistics. */
package telnolor.db.beans;

import telnolor.db.DataSourceAware;

public abstract class MDRepositoryBeanWithStatistics<T extends DataSourceAware> extends MDRepositoryBean<T> {

	public MDRepositoryBeanWithStatistics(Class<?>... repositoryClasses) {
		super(repositoryClasses);
	}
}
