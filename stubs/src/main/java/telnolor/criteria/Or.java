/* Stand-in for the Telnolor server: matches when any of its criteria matches. */
package telnolor.criteria;

import java.util.Arrays;

import telnolor.xml.Element;

public class Or implements Criteria {

	private final Criteria[] criteria;

	public Or(Criteria[] criteria) {
		this.criteria = criteria;
	}

	@Override
	public boolean match(Element element) {
		return Arrays.stream(criteria).anyMatch(c -> c.match(element));
	}
}
