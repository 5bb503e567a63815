/*
 * Drives a multi-user chat service for a workgroup queue by building owner and admin IQ stanzas
 * and passing them to write. Every request goes to the room JID, is sent from the queue JID, and
 * carries a fresh random UUID as its id. A typical sequence is createRoom to submit a private,
 * non-persistent configuration, then addAgent and addUser to grant affiliations, and finally
 * destroyRoom. The module answers no incoming stanzas; it only sends them.
 */
package telnolor.workgroupqueues.modules.muc;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import telnolor.component.exceptions.ComponentException;
import telnolor.component.responses.AsyncCallback;
import telnolor.criteria.Criteria;
import telnolor.kernel.beans.Bean;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.modules.AbstractModule;
import telnolor.workgroupqueues.scheduler.Agent;
import telnolor.workgroupqueues.scheduler.Queue;
import telnolor.workgroupqueues.scheduler.Room;
import telnolor.workgroupqueues.scheduler.User;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;

@Bean(name = MucControllerModule.ID, active = true)
public class MucControllerModule extends AbstractModule {

	public static final String ID = "MucControllerModule";

	/**
	 * Room names use only lowercase ASCII letters and digits, 36 symbols in all.
	 */
	private static final char[] ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
	private static final int ROOM_NAME_LENGTH = 32;

	/**
	 * SecureRandom makes generated room names hard to predict, so a private room's address cannot
	 * easily be guessed.
	 */
	private Random random = new SecureRandom();

	public void addAgent(Queue que, Room room, Agent agent, AsyncCallback asyncCallback)
			throws TelnolorStringprepException {
		// Agents get the admin affiliation, which gives them moderation rights in the room.
		addAffiliation(que, room, agent.getJid().toString(), "admin", asyncCallback);
	}

	public void addUser(Queue que, Room room, User user, AsyncCallback asyncCallback)
			throws TelnolorStringprepException {
		// Users get the member affiliation, a lower rank than the agents' admin.
		addAffiliation(que, room, user.getJid().toString(), "member", asyncCallback);
	}

	public void createRoom(Queue que, Room room, AsyncCallback asyncCallback) throws TelnolorStringprepException {
		write(buildRoomConfig(que, room), asyncCallback);
	}

	/**
	 * No callback is taken from the caller, and the three callback methods below are empty, so any
	 * error, success or timeout from the room service is dropped.
	 */
	public void destroyRoom(Queue que, Room room) throws TelnolorStringprepException {
		final Element iq = new Element("iq", new String[]{"type", "to", "from", "id"},
									   new String[]{"set", room.getRoomJID().toString(), que.getJid().toString(),
													UUID.randomUUID().toString()});
		final Element query = new Element("query", new String[]{"xmlns"},
										  new String[]{"http://jabber.org/protocol/muc#owner"});
		iq.addChild(query);
		Element destroy = new Element("destroy");
		query.addChild(destroy);

		write(Packet.packetInstance(iq), new AsyncCallback() {
			@Override
			public void onError(Packet responseStanza, String errorCondition) {
			}

			@Override
			public void onSuccess(Packet responseStanza) {
			}

			@Override
			public void onTimeout() {
			}
		});
	}

	/**
	 * Each of the 32 positions draws on its own from the 36-symbol alphabet, giving 36^32 possible
	 * names. nextInt(36) returns 0 to 35, so the index is always in range.
	 */
	public String generateRoomName() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ROOM_NAME_LENGTH; i++) {
			builder.append(ALPHABET[random.nextInt(ALPHABET.length)]);
		}
		return builder.toString();
	}

	@Override
	public String[] getFeatures() {
		return new String[]{"http://jabber.org/protocol/workgroup"};
	}

	@Override
	public Criteria getModuleCriteria() {
		return null;
	}

	@Override
	public void process(Packet packet) throws ComponentException, TelnolorStringprepException {
		// Always throws an internal server error, because this module only sends requests and
		// handles no incoming stanza.
		throw new ComponentException(Authorization.INTERNAL_SERVER_ERROR, "Uhm... what?");
	}

	/**
	 * Builds a muc#admin item set in which type is the affiliation name and jid is the full string
	 * form of the agent or user. The callback is passed to write unchanged.
	 */
	private void addAffiliation(Queue que, Room room, String jid, String type, AsyncCallback asyncCallback)
			throws TelnolorStringprepException {
		final Element iq = new Element("iq", new String[]{"type", "to", "from", "id"},
									   new String[]{"set", room.getRoomJID().toString(), que.getJid().toString(),
													UUID.randomUUID().toString()});
		final Element query = new Element("query", new String[]{"xmlns"},
										  new String[]{"http://jabber.org/protocol/muc#admin"});
		iq.addChild(query);
		Element item = new Element("item", new String[]{"affiliation", "jid"}, new String[]{type, jid});
		query.addChild(item);
		write(Packet.packetInstance(iq), asyncCallback);
	}

	/**
	 * Each value becomes its own value child, in order. Passing no values gives an empty field,
	 * and passing several gives a multi-value field.
	 */
	private Element createField(String _var, String... values) {
		Element x = new Element("field", new String[]{"var"}, new String[]{_var});

		for (String value : values) {
			x.addChild(new Element("value", value));
		}
		return x;
	}

	/**
	 * Submits a jabber:x:data form of type submit whose FORM_TYPE names muc#roomconfig. The two 0
	 * values turn off persistence and public listing, so the room is hidden from discovery and
	 * goes away once it is empty.
	 */
	private Packet buildRoomConfig(Queue que, Room room) throws TelnolorStringprepException {
		final Element iq = new Element("iq", new String[]{"type", "to", "from", "id"},
									   new String[]{"set", room.getRoomJID().toString(), que.getJid().toString(),
													UUID.randomUUID().toString()});
		final Element query = new Element("query", new String[]{"xmlns"},
										  new String[]{"http://jabber.org/protocol/muc#owner"});
		iq.addChild(query);
		Element x = new Element("x", new String[]{"xmlns", "type"}, new String[]{"jabber:x:data", "submit"});
		query.addChild(x);
		x.addChild(createField("FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig"));
		x.addChild(createField("muc#roomconfig_persistentroom", "0"));
		x.addChild(createField("muc#roomconfig_publicroom", "0"));
		return Packet.packetInstance(iq);
	}

}
