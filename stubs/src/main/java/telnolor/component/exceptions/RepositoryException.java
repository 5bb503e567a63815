/* Stand-in for the Telnolor server: a failure of a repository. */
package telnolor.component.exceptions;

public class RepositoryException extends Exception {
}
