/*
 * Stand-in for the Telnolor server's licence checker. The licence server it would ask cannot be
 * had: this checker holds no licence and reports none valid.
 */
package telnolor.licence;

public class LicenceChecker {

	private LicenceChecker() {
	}

	public static LicenceChecker getLicenceChecker(String module) {
		return new LicenceChecker();
	}
}
