/* Stand-in for the Telnolor server: a bean told once that its fields are filled. */
package telnolor.kernel.beans;

public interface Initializable {

	void initialize();
}
