/* Stand-in for the Telnolor server: a test on an element, used to pick the module for a stanza. */
package telnolor.criteria;

import telnolor.xml.Element;

public interface Criteria {

	boolean match(Element element);
}
