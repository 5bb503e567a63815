/* Stand-in for the Telnolor server's test harness: the stanza channel a script test talks through. */
package telnolor.test.junit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import telnolor.xml.Element;

public abstract class JUnitXMLIO {

	final List<Element> received = new ArrayList<>();

	public abstract void close();

	public abstract void setIgnorePresence(boolean ignore);

	/** Takes a stanza of the script's send blocks. */
	public abstract void write(Element data) throws IOException;

	/** Hands back stanzas, to be matched against the script's next expect block. */
	public void send(Collection<Element> elements) {
		received.addAll(elements);
	}
}
