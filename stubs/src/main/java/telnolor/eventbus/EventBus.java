/*
 * Stand-in for the Telnolor server: hands each fired element to the listeners of its name and
 * namespace.
 */
package telnolor.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import telnolor.xml.Element;

public class EventBus {

	private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

	public void addListener(String name, String xmlns, Consumer<Element> listener) {
		listeners.add(new Object[]{name, xmlns, listener});
	}

	/** The stand-in knows no handler annotation, so an object has no annotated handler to add. */
	public void registerAll(Object consumer) {
	}

	@SuppressWarnings("unchecked")
	public void fire(Element event) {
		for (Object[] l : listeners) {
			if (l[0].equals(event.getName()) && l[1].equals(event.getXMLNS())) {
				((Consumer<Element>) l[2]).accept(event);
			}
		}
	}
}
