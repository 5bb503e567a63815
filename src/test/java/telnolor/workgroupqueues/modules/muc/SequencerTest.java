/*
 * Checks that Sequencer runs its WriteIQPacket actions one after another in the order they were
 * added, and that it stops after an action fails. Each test's PacketWriter allows only the
 * callback variant of write; the other two variants fail the test. The callback is answered at
 * once inside write, so run completes synchronously and result can be checked straight after it.
 */
package telnolor.workgroupqueues.modules.muc;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

import org.junit.Test;

import telnolor.component.PacketWriter;
import telnolor.component.responses.AsyncCallback;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.util.sequencer.Actions;
import telnolor.workgroupqueues.util.sequencer.Sequencer;
import telnolor.xml.Element;

public class SequencerTest {

	@Test
	public void runsActionsInOrder() throws TelnolorStringprepException {
		ArrayList<String> result = new ArrayList<>();

		// Answers every packet with success and records its element name first, so result lists
		// the order in which the actions wrote.
		PacketWriter writer = new PacketWriter() {
			@Override
			public void write(Collection<Packet> packets) {
				Assert.fail();
			}

			@Override
			public void write(Packet packet) {
				Assert.fail();
			}

			@Override
			public void write(Packet packet, AsyncCallback callback) {
				result.add(packet.getElemName());
				try {
					callback.onSuccess(Packet.packetInstance(new Element("success")));
				} catch (TelnolorStringprepException e) {
					Assert.fail(e.getMessage());
				}
			}
		};

		Sequencer s = new Sequencer() {
			@Override
			public void onFailure() {
			}

			@Override
			public void onFinish() {
			}
		};
		// Six actions with element names "1" to "6"; only the order in which they reach the writer
		// matters here.
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("1"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("2"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("3"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("4"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("5"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("6"))));

		s.run();
		Assert.assertEquals(6, result.size());
		Assert.assertEquals("1", result.get(0));
		Assert.assertEquals("2", result.get(1));
		Assert.assertEquals("3", result.get(2));
		Assert.assertEquals("4", result.get(3));
		Assert.assertEquals("5", result.get(4));
		Assert.assertEquals("6", result.get(5));
	}

	@Test
	public void stopsAtFailedAction() throws TelnolorStringprepException {
		ArrayList<String> result = new ArrayList<>();

		PacketWriter writer = new PacketWriter() {
			@Override
			public void write(Collection<Packet> packets) {
				Assert.fail();
			}

			@Override
			public void write(Packet packet) {
				Assert.fail();
			}

			@Override
			public void write(Packet packet, AsyncCallback callback) {
				// Packet "4" gets an error reply with condition "badbad" and is not recorded;
				// every other packet is recorded and succeeds.
				if (packet.getElemName().equals("4")) {
					try {
						callback.onError(Packet.packetInstance(new Element("error")), "badbad");
					} catch (TelnolorStringprepException e) {
						Assert.fail(e.getMessage());
					}
				} else {
					result.add(packet.getElemName());
					try {
						callback.onSuccess(Packet.packetInstance(new Element("success")));
					} catch (TelnolorStringprepException e) {
						Assert.fail(e.getMessage());
					}
				}
			}
		};

		Sequencer s = new Sequencer() {
			@Override
			public void onFailure() {
			}

			@Override
			public void onFinish() {
			}
		};
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("1"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("2"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("3"))));
		// Only this action overrides onError to record the condition, so "badbad" lands in result
		// right after "3".
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("4"))) {
			@Override
			protected void onError(Packet responseStanza, String errorCondition) {
				result.add(errorCondition);
			}
		});
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("5"))));
		s.add(new Actions.WriteIQPacket(writer, Packet.packetInstance(new Element("6"))));

		s.run();
		// There are four entries: 1, 2, 3 and badbad. Packets "5" and "6" are never written
		// because the sequence ends at the failed fourth action. onFailure is empty, so only
		// result shows the failure.
		Assert.assertEquals(4, result.size());
		Assert.assertEquals("1", result.get(0));
		Assert.assertEquals("2", result.get(1));
		Assert.assertEquals("3", result.get(2));
		Assert.assertEquals("badbad", result.get(3));
	}
}
