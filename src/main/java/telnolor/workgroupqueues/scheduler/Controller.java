/*
 * Declares the scheduling controller: agents and users join and leave queues through it, agents'
 * answers to offers come back to it, and it supplies the ordered action lists a Sequencer runs to
 * set up rooms. Registered as the bean named Controller.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Collection;

import telnolor.kernel.beans.Bean;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.workgroupqueues.util.sequencer.ISequenceAction;
import telnolor.xmpp.jid.BareJID;

@Bean(name = "Controller", active = true)
public interface Controller {

	void addAgent(Agent agent);

	void addUser(User user);

	Room createRoomInstance(Queue queue, User user) throws TelnolorStringprepException;

	Collection<ISequenceAction> getAddAgentToRoomActions(Queue queue, User user, Agent agent, Room room);

	Queue getQueue(BareJID jid);

	int getQueueUserPosition(User user);

	int getQueueUserWaitingTime(User user);

	Collection<ISequenceAction> getRoomCreateActions(Queue queue, User user, Room room);

	void offerAccepted(Offer offer);

	void offerRejected(Offer offer);

	void removeAgent(Agent agent);

	void removeUser(User user);

	void sendNotifications();

	void updateAgent(Agent agent);

	void updateUser(User user);
}
