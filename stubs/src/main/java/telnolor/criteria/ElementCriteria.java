/*
 * Stand-in for the Telnolor server: matches an element by name, type and xmlns (each where given);
 * a criteria added with add() must then match one of its children.
 */
package telnolor.criteria;

import telnolor.xml.Element;

public class ElementCriteria implements Criteria {

	private final String name;
	private final String type;
	private final String xmlns;
	private Criteria childCriteria;

	private ElementCriteria(String name, String type, String xmlns) {
		this.name = name;
		this.type = type;
		this.xmlns = xmlns;
	}

	public static ElementCriteria name(String name) {
		return new ElementCriteria(name, null, null);
	}

	public static ElementCriteria name(String name, String xmlns) {
		return new ElementCriteria(name, null, xmlns);
	}

	public static ElementCriteria nameType(String name, String type) {
		return new ElementCriteria(name, type, null);
	}

	public ElementCriteria add(Criteria criteria) {
		this.childCriteria = criteria;
		return this;
	}

	@Override
	public boolean match(Element element) {
		if ((name != null && !name.equals(element.getName()))
				|| (type != null && !type.equals(element.getAttributeStaticStr("type")))
				|| (xmlns != null && !xmlns.equals(element.getXMLNS()))) {
			return false;
		}
		return childCriteria == null || element.getChildren().stream().anyMatch(childCriteria::match);
	}
}
