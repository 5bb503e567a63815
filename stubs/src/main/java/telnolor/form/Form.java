/* Stand-in for the Telnolor server: a jabber:x:data form, built or read from its element. */
package telnolor.form;

import telnolor.xml.Element;

public class Form {

	private final Element element;

	public Form(String type, String title, String instructions) {
		element = new Element("x", new String[]{"xmlns", "type"}, new String[]{"jabber:x:data", type});
		if (title != null) {
			element.addChild(new Element("title", title));
		}
		if (instructions != null) {
			element.addChild(new Element("instructions", instructions));
		}
	}

	public Form(Element element) {
		this.element = element;
	}

	public void addField(Field field) {
		element.addChild(field.getElement());
	}

	public Element getElement() {
		return element;
	}

	public String getType() {
		return element.getAttributeStaticStr("type");
	}

	/** The first value of the field, or null where the field or its value is missing. */
	public String getAsString(String var) {
		String[] values = getAsStrings(var);
		return values == null || values.length == 0 ? null : values[0];
	}

	/** Every value of the field, or null where the form has no such field. */
	public String[] getAsStrings(String var) {
		for (Element field : element.getChildren()) {
			if ("field".equals(field.getName()) && var.equals(field.getAttributeStaticStr("var"))) {
				return field.getChildren().stream().filter(v -> "value".equals(v.getName()))
						.map(v -> v.getCData() == null ? "" : v.getCData()).toArray(String[]::new);
			}
		}
		return null;
	}
}
