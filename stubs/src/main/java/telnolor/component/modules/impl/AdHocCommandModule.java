/*
 * Stand-in for the Telnolor server: runs the XEP-0050 command of the requested node and answers
 * with its status, session id and elements.
 */
package telnolor.component.modules.impl;

import telnolor.component.AbstractKernelBasedComponent;
import telnolor.component.PacketWriter;
import telnolor.component.adhoc.AdHocCommand;
import telnolor.component.adhoc.AdHocResponse;
import telnolor.component.adhoc.AdhHocRequest;
import telnolor.component.exceptions.ComponentException;
import telnolor.component.modules.Module;
import telnolor.criteria.Criteria;
import telnolor.criteria.ElementCriteria;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;

@Bean(name = "adHocCommandModule", active = true)
public class AdHocCommandModule implements Module {

	static final String XMLNS = "http://jabber.org/protocol/commands";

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
		return ElementCriteria.nameType("iq", "set").add(ElementCriteria.name("command", XMLNS));
	}

	@Override
	public void process(Packet packet) throws ComponentException {
		Element command = packet.getElement().getChild("command", XMLNS);
		String node = command.getAttributeStaticStr("node");
		AdHocCommand adHocCommand = component.getKernel().getInstances(AdHocCommand.class).stream()
				.filter(c -> c.getNode().equals(node)).findFirst()
				.orElseThrow(() -> new ComponentException(Authorization.ITEM_NOT_FOUND, "No such command"));
		if (!adHocCommand.isAllowedFor(packet.getFrom())) {
			throw new ComponentException(Authorization.FORBIDDEN, "Not allowed to run this command");
		}
		AdHocResponse response = new AdHocResponse(command.getAttributeStaticStr("sessionid"));
		adHocCommand.execute(new AdhHocRequest(packet, command), response);

		Element result = new Element("command", new String[]{"xmlns", "node", "status"},
									 new String[]{XMLNS, node, response.getStatus()});
		if (response.getSessionId() != null) {
			result.setAttribute("sessionid", response.getSessionId());
		}
		response.getElements().forEach(result::addChild);
		writer.write(packet.okResult(result, 0));
	}
}
