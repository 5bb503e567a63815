/*
 * Runs the workgroup queues component through scripted XMPP exchanges inside a test kernel. init
 * fills an outer Kernel with a type converter, a DSL configurator holding only the admins, the event
 * bus, a data source and a StoreMock, then registers the component, whose own kernel is reached as
 * "wq#KERNEL". Each stanza sent through xmlio is processed by the component, and the packets
 * collected by the writer in that inner kernel are handed back with send.
 */
package telnolor.workgroupqueues;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import telnolor.component.DSLBeanConfigurator;
import telnolor.component.exceptions.RepositoryException;
import telnolor.component.responses.AsyncCallback;
import telnolor.component.responses.ResponseManager;
import telnolor.conf.ConfigurationException;
import telnolor.db.beans.DataSourceBean;
import telnolor.eventbus.EventBusFactory;
import telnolor.kernel.DefaultTypesConverter;
import telnolor.kernel.core.Kernel;
import telnolor.server.Packet;
import telnolor.test.junit.JUnitXMLIO;
import telnolor.test.junit.XMPPTestCase;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.scheduler.Agent;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.Queue;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class ComponentTest
		extends XMPPTestCase {

	private Kernel kernel;
	private WorkgroupQueuesComponentMockable pubsub;
	private JUnitXMLIO xmlio;

	@Before
	public void init() throws RepositoryException, TelnolorStringprepException, ConfigurationException {
		kernel = new Kernel();

		kernel.registerBean(DefaultTypesConverter.class).exportable().exec();

		kernel.registerBean("defaultBeanConfigurator").asClass(DSLBeanConfigurator.class).exportable().exec();
		Map<String, Object> props = new HashMap<>();
		props.put("admins", "admin@example.com");
		((DSLBeanConfigurator) kernel.getInstance(DSLBeanConfigurator.class)).setProperties(props);

		kernel.registerBean("eventBus").asInstance(EventBusFactory.getInstance()).exportable().exec();
		kernel.registerBean("dataSourceBean").asClass(DataSourceBean.class).exportable().exec();

		kernel.registerBean("repositoryPool").asInstance(new StoreMock()).exec();

		// Every outgoing packet gets the fixed id "id001" and is rebuilt from its element. It is
		// then registered in the inner kernel's ResponseManager with a 60 * 1000 = 60000 ms
		// timeout before being stored, so a reply with that id reaches callback.
		ArrayWriter writer = new ArrayWriter() {
			public void write(Packet packet, AsyncCallback callback) {
				Element e = packet.getElement();
				e.setAttribute("id", "id001");

				try {
					packet = Packet.packetInstance(e);
				} catch (TelnolorStringprepException e1) {
					e1.printStackTrace();
				}

				ResponseManager rp = ((Kernel) kernel.getInstance("wq#KERNEL")).getInstance(
						ResponseManager.class);
				rp.registerResponseHandler(packet, 60 * 1000L, callback);

				super.write(packet, callback);
			}
		};

		kernel.registerBean("wq").asClass(WorkgroupQueuesComponentMockable.class).exec();
		pubsub = kernel.getInstance(WorkgroupQueuesComponentMockable.class);

		((Kernel) kernel.getInstance("wq#KERNEL")).registerBean("writer").asInstance(writer).exec();

		xmlio = new JUnitXMLIO() {
			@Override
			public void close() {
			}

			@Override
			public void setIgnorePresence(boolean arg0) {
			}

			// The writer is cleared first, so send gets only the packets this one stanza produced;
			// the xmlns is set to jabber:client before processPacket.
			public void write(Element data) throws IOException {
				try {
					writer.clear();
					Packet p = Packet.packetInstance(data);
					p.setXMLNS("jabber:client");
					pubsub.processPacket(p);

					send(writer.elements);
				} catch (TelnolorStringprepException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Test
	public void testAdHocCreate() {
		test("src/test/res/adHocCreate.cor", xmlio);
	}

	@Test
	public void testAgentOffer() throws Exception {
		test("src/test/res/agent_offer.cor", xmlio);
	}

	@Test
	public void testAgentUpdate() throws Exception {
		test("src/test/res/agent_update.cor", xmlio);

		// The queue and agents come from StoreMock; after the script, alice must allow 3 chats in
		// state chat and bob 7 in state dnd.
		Controller controller = ((Kernel) kernel.getInstance("wq#KERNEL")).getInstance(Controller.class);
		Queue queue = controller.getQueue(BareJID.bareJIDInstance("support@workgroup.example.com"));
		Agent agentAlice = queue.getAgent(JID.jidInstance("alice@example.com/work"));
		Assert.assertNotNull(agentAlice);
		Assert.assertEquals(Integer.valueOf(3), agentAlice.getMaxChats());
		Assert.assertEquals(Agent.State.chat, agentAlice.getState());

		Agent agentBob = queue.getAgent(JID.jidInstance("bob@example.com/work"));
		Assert.assertNotNull(agentBob);
		Assert.assertEquals(Integer.valueOf(7), agentBob.getMaxChats());
		Assert.assertEquals(Agent.State.dnd, agentBob.getState());
	}

	@Test
	public void testPing() {
		test("src/test/res/ping.cor", xmlio);
	}

	@Test
	public void testScenario01() {
		test("src/test/res/scenario01.cor", xmlio);
	}

	@Test
	public void testUserPart() {
		test("src/test/res/user.cor", xmlio);
	}

}
