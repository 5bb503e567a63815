/*
 * Stand-in for the Telnolor server: an XML element with its name, attributes (xmlns is an attribute
 * as written), children and text, a serializer that escapes and a parser on the JDK's XML support.
 */
package telnolor.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Element {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Element> children = new ArrayList<>();
	private String cdata;

	public Element(String name) {
		this.name = name;
	}

	public Element(String name, String cdata) {
		this(name);
		this.cdata = cdata;
	}

	public Element(String name, String[] attNames, String[] attValues) {
		this(name);
		for (int i = 0; i < attNames.length; i++) {
			setAttribute(attNames[i], attValues[i]);
		}
	}

	/** Parses a run of sibling elements, such as the stanzas of a line or of a script block. */
	public static List<Element> parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			org.w3c.dom.Element root = factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader("<r>" + xml + "</r>")))
					.getDocumentElement();
			return fromDom(root).children;
		} catch (Exception e) {
			throw new IllegalArgumentException("Not well-formed XML: " + xml, e);
		}
	}

	private static Element fromDom(org.w3c.dom.Element dom) {
		Element element = new Element(dom.getTagName());
		for (int i = 0; i < dom.getAttributes().getLength(); i++) {
			Node att = dom.getAttributes().item(i);
			element.setAttribute(att.getNodeName(), att.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node n = dom.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				element.addChild(fromDom((org.w3c.dom.Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		// Whitespace between child elements is layout, not text.
		element.cdata = text.toString().isBlank() ? null : text.toString();
		return element;
	}

	public String getName() {
		return name;
	}

	public String getCData() {
		return cdata;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public List<Element> getChildren() {
		return children;
	}

	public String getXMLNS() {
		return attributes.get("xmlns");
	}

	public void setXMLNS(String xmlns) {
		setAttribute("xmlns", xmlns);
	}

	public String getAttributeStaticStr(String attName) {
		return attributes.get(attName);
	}

	public void setAttribute(String attName, String value) {
		attributes.put(attName, value);
	}

	public void addChild(Element child) {
		children.add(child);
	}

	public Element getChild(String childName) {
		return getChild(childName, null);
	}

	/** The first child of that name, and of that xmlns where one is given. */
	public Element getChild(String childName, String xmlns) {
		for (Element child : children) {
			if (child.name.equals(childName) && (xmlns == null || xmlns.equals(child.getXMLNS()))) {
				return child;
			}
		}
		return null;
	}

	/** The element at the path of names; the first name is this element's own. */
	public Element findChild(String[] path) {
		if (!path[0].equals(name)) {
			return null;
		}
		Element current = this;
		for (int i = 1; i < path.length && current != null; i++) {
			current = current.getChild(path[i]);
		}
		return current;
	}

	public String getCDataStaticStr(String[] path) {
		Element found = findChild(path);
		return found == null ? null : found.cdata;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		attributes.forEach((k, v) -> sb.append(' ').append(k).append("='").append(escape(v)).append('\''));
		if (cdata == null && children.isEmpty()) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		if (cdata != null) {
			sb.append(escape(cdata));
		}
		children.forEach(sb::append);
		return sb.append("</").append(name).append('>').toString();
	}
}
