/* Stand-in for the Telnolor server: answers XEP-0092 with the component's name and version. */
package telnolor.component.modules.impl;

import telnolor.component.AbstractKernelBasedComponent;
import telnolor.component.PacketWriter;
import telnolor.component.modules.Module;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.xml.Element;

@Bean(name = "jabberVersionModule", active = true)
public class JabberVersionModule implements Module {

	private static final String XMLNS = "jabber:iq:version";

	@Inject
	private AbstractKernelBasedComponent component;
	@Inject
	private PacketWriter writer;

	@Override
	public String[] getFeatures() {
		return new String[]{XMLNS};
	}

	@Override
	public Criteria getModuleCriteria() {
		return ElementCriteria.nameType("iq", "get").add(ElementCriteria.name("query", XMLNS));
	}

	@Override
	public void process(Packet packet) {
		Element query = new Element("query", new String[]{"xmlns"}, new String[]{XMLNS});
		query.addChild(new Element("name", component.getDiscoDescription()));
		query.addChild(new Element("version", component.getComponentVersion()));
		writer.write(packet.okResult(query, 0));
	}
}
