/* Stand-in for the Telnolor server: answers an XEP-0199 ping with an empty result. */
package telnolor.component.modules.impl;

import telnolor.component.PacketWriter;
import telnolor.component.modules.Module;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;

@Bean(name = "xmppPingModule", active = true)
public class XmppPingModule implements Module {

	private static final String XMLNS = "urn:xmpp:ping";

	@Inject
	private PacketWriter writer;

	@Override
	public String[] getFeatures() {
		return new String[]{XMLNS};
	}

	@Override
	public Criteria getModuleCriteria() {
		return ElementCriteria.nameType("iq", "get").add(ElementCriteria.name("ping", XMLNS));
	}

	@Override
	public void process(Packet packet) {
		writer.write(packet.okResult(null, 0));
	}
}
