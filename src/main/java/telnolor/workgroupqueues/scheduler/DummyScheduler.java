/*
 * Picks the least busy agent with a free chat slot and, when an invite bot JID is configured,
 * prepares each joining user's room at join time. That setup runs one Sequencer: the controller's
 * room creation steps, then an IQ making the bot a room admin, then an invitation message for the
 * bot.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Iterator;
import java.util.UUID;
import java.util.stream.Stream;

import telnolor.component.PacketWriter;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.Config;
import telnolor.workgroupqueues.util.sequencer.Actions;
import telnolor.workgroupqueues.util.sequencer.ISequenceAction;
import telnolor.workgroupqueues.util.sequencer.Sequencer;
import telnolor.xml.Element;

@Bean(name = "Scheduler", active = true)
public class DummyScheduler implements Scheduler {

	@Inject
	Config config;
	@Inject
	private Controller controller;
	@Inject
	private PacketWriter writer;

	@Override
	public Agent getBestAgent(Queue queue, User user) {
		// Agents at their limit are dropped, and a null limit uses Queue.defaultMaxChats; the rest
		// are sorted by busy slots and the first is returned, or null if none remain. With limit 3
		// and busy counts 1 and 0, the agent with 0 wins.
		Stream<Agent> agentStream = queue.getAgents()
				.stream()
				.filter(agent -> (agent.getMaxChats() == null ? Queue.defaultMaxChats : agent.getMaxChats())
						> agent.getBusySlots());
		agentStream = agentStream.sorted(
				(agent, other) -> Integer.compare(agent.getBusySlots(), other.getBusySlots()));
		Iterator<Agent> iter = agentStream.iterator();
		if (iter.hasNext()) {
			return iter.next();
		}
		return null;
	}

	@Override
	public void onUserJoinedQueue(Queue queue, User user) {
		if (config.getInviteBotJID() != null) {
			try {
				// The room is set on the user right away, so a later accepted offer reuses it
				// instead of making another.
				final Room room = controller.createRoomInstance(queue, user);
				user.setRoom(room);
				Sequencer sequencer = new Sequencer() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onFinish() {
					}
				};
				// The room creation steps are empty when the room already exists, which leaves
				// only the bot steps.
				sequencer.add(controller.getRoomCreateActions(queue, user, room));
				sequencer.add(createAdminIq(queue, room));
				sequencer.add(createInviteMessage(queue, room));
				
				sequencer.run();
			} catch (TelnolorStringprepException e) {
				e.printStackTrace();
			}
		}
	}

	private ISequenceAction createAdminIq(Queue queue, Room room) throws TelnolorStringprepException {
		// An IQ set from the queue JID to the room, with a random UUID as its id.
		Element elem = new Element("iq", new String[]{"type", "to", "from", "id"},
								   new String[]{"set", room.getRoomJID().toString(), queue.getJid().toString(),
												UUID.randomUUID().toString()});
		Element query = new Element("query", new String[]{"xmlns"}, new String[]{"http://jabber.org/protocol/muc#admin"});
		elem.addChild(query);
		query.addChild(new Element("item", new String[]{"affiliation", "jid"},
							   new String[]{"admin", config.getInviteBotJID().toString()}));
		return new Actions.WriteIQPacket(writer, Packet.packetInstance(elem));
	}

	private ISequenceAction createInviteMessage(Queue queue, Room room) throws TelnolorStringprepException {
		Element elem = new Element("message", new String[]{"from", "to"},
								   new String[]{room.getRoomJID().toString(), config.getInviteBotJID().toString()});
		Element x = new Element("x", new String[]{"xmlns"}, new String[]{"http://jabber.org/protocol/muc#user"});
		elem.addChild(x);
		x.addChild(new Element("invite", new String[]{"from"}, new String[]{queue.getJid().toString()}));

		final Packet packet = Packet.packetInstance(elem);
		// Unlike the admin IQ step, this step only writes the packet.
		return new Actions.CallMethod() {
			@Override
			public void proxy() {
				writer.write(packet);
			}
		};
	}
}
