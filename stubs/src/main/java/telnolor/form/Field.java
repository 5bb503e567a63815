/* Stand-in for the Telnolor server: a jabber:x:data field. */
package telnolor.form;

import telnolor.xml.Element;

public class Field {

	private final Element element;

	private Field(String type, String var, String label, String... values) {
		element = new Element("field", new String[]{"var", "type", "label"}, new String[]{var, type, label});
		for (String value : values) {
			element.addChild(new Element("value", value));
		}
	}

	public static Field fieldTextSingle(String var, String value, String label) {
		return new Field("text-single", var, label, value);
	}

	public static Field fieldJidSingle(String var, String value, String label) {
		return new Field("jid-single", var, label, value);
	}

	public static Field fieldJidMulti(String var, String[] values, String label) {
		return new Field("jid-multi", var, label, values);
	}

	Element getElement() {
		return element;
	}
}
