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
import telnolor.workgroupqueues.scheduler.Room;
import telnolor.workgroupqueues.scheduler.User;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

public class ComponentTest
		extends XMPPTestCase {

	private Kernel kernel;
	private Map<String, Object> props;
	private WorkgroupQueuesComponentMockable pubsub;
	private ArrayWriter writer;
	private JUnitXMLIO xmlio;

	@Before
	public void init() throws RepositoryException, TelnolorStringprepException, ConfigurationException {
		kernel = new Kernel();

		kernel.registerBean(DefaultTypesConverter.class).exportable().exec();

		kernel.registerBean("defaultBeanConfigurator").asClass(DSLBeanConfigurator.class).exportable().exec();
		props = new HashMap<>();
		props.put("admins", "admin@example.com");
		((DSLBeanConfigurator) kernel.getInstance(DSLBeanConfigurator.class)).setProperties(props);

		kernel.registerBean("eventBus").asInstance(EventBusFactory.getInstance()).exportable().exec();
		kernel.registerBean("dataSourceBean").asClass(DataSourceBean.class).exportable().exec();

		kernel.registerBean("repositoryPool").asInstance(new StoreMock()).exec();

		// Every outgoing packet gets the fixed id "id001" and is rebuilt from its element. It is
		// then registered in the inner kernel's ResponseManager with a 60 * 1000 = 60000 ms
		// timeout before being stored, so a reply with that id reaches callback.
		writer = new ArrayWriter() {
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
			public void setIgnorePresence(boolean ignorePresence) {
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
	public void testAgentWithoutMaxChats() {
		test("src/test/res/agent_no_max_chats.cor", xmlio);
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

	@Test
	public void testNotifications() throws Exception {
		// An agent that takes no chat and a queued user; the component's timer first runs 5 s after
		// the component starts.
		for (Element stanza : Element.parse("<presence from='alice@example.com/work' to='support@workgroup.example.com'>"
				+ "<agent-status xmlns='http://jabber.org/protocol/workgroup'><max-chats>0</max-chats></agent-status>"
				+ "</presence><iq type='set' id='j1' from='user1@example.com/r' to='support@workgroup.example.com'>"
				+ "<join-queue xmlns='http://jabber.org/protocol/workgroup'/></iq>")) {
			xmlio.write(stanza);
		}
		writer.clear();
		Thread.sleep(6000);
		xmlio.send(writer.elements);
		test("src/test/res/notifications.cor", xmlio);

		// Both were updated less than 30 s ago, so nothing is sent again.
		writer.clear();
		((Kernel) kernel.getInstance("wq#KERNEL")).getInstance(Controller.class).sendNotifications();
		Assert.assertEquals("[]", writer.elements.toString());
	}

	@Test
	public void testMucEvents() throws Exception {
		Controller controller = ((Kernel) kernel.getInstance("wq#KERNEL")).getInstance(Controller.class);
		Queue queue = controller.getQueue(BareJID.bareJIDInstance("support@workgroup.example.com"));
		Agent alice = new Agent(JID.jidInstance("alice@example.com/work"), queue.getJid());
		alice.setMaxChats(0);
		controller.addAgent(alice);
		Room room = controller.createRoomInstance(queue, new User(JID.jidInstance("user1@example.com/r"), queue.getJid()));
		alice.addRoom(room);

		fire("<RoomCreated xmlns='telnolor:events:muc'><room>room@chatserver.example.com</room></RoomCreated>");
		Assert.assertTrue(room.isCreated());

		// A user leaving changes nothing; the agent leaving has the room destroyed.
		fire("<RoomLeave xmlns='telnolor:events:muc'><room>room@chatserver.example.com</room><jid>user1@example.com/r</jid></RoomLeave>");
		Assert.assertEquals("[]", writer.elements.toString());
		fire("<RoomLeave xmlns='telnolor:events:muc'><room>room@chatserver.example.com</room><jid>alice@example.com/work</jid></RoomLeave>");
		Assert.assertEquals("[<iq type='set' to='room@chatserver.example.com' from='support@workgroup.example.com' "
				+ "id='id001'><query xmlns='http://jabber.org/protocol/muc#owner'><destroy/></query></iq>]",
				writer.elements.toString());
		Assert.assertTrue(alice.getRooms().isEmpty());

		// A destroyed room is forgotten: its events no longer reach it.
		fire("<RoomDestroyed xmlns='telnolor:events:muc'><room>room@chatserver.example.com</room></RoomDestroyed>");
		room.setCreated(false);
		fire("<RoomCreated xmlns='telnolor:events:muc'><room>room@chatserver.example.com</room></RoomCreated>");
		Assert.assertFalse(room.isCreated());
	}

	@Test
	public void testInviteBot() throws Exception {
		// The configured bot reaches the component's Config as the kernel makes it anew.
		props.put("wq/config/invite-bot-jid", "bot@example.com");
		((Kernel) kernel.getInstance("wq#KERNEL")).registerBean(Config.class).exec();
		test("src/test/res/invite_bot.cor", xmlio);
	}

	@Test
	public void testAgentAway() throws Exception {
		test("src/test/res/agent_away.cor", xmlio);
		Controller controller = ((Kernel) kernel.getInstance("wq#KERNEL")).getInstance(Controller.class);
		Assert.assertNull(controller.getQueue(BareJID.bareJIDInstance("support@workgroup.example.com"))
								  .getAgent(JID.jidInstance("alice@example.com/work")));
	}

	private void fire(String event) {
		writer.clear();
		EventBusFactory.getInstance().fire(Element.parse(event).get(0));
	}

}
