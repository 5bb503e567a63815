/* Stand-in for the Telnolor server: a repository whose schema has a version. */
package telnolor.db.util;

public interface RepositoryVersionAware {
}
