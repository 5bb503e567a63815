/* Stand-in for the Telnolor server: a repository, and what a repository class says of itself. */
package telnolor.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface Repository {

	/** The data source URIs (regular expressions) that the repository class works with. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface Meta {

		String[] supportedUris();
	}

	/** The schema the repository class needs. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface SchemaId {

		String id();

		String name();
	}
}
