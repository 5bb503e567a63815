package telnolor.workgroupqueues;

import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.workgroupqueues.data.memory.MemoryStore;
import telnolor.xmpp.jid.BareJID;

public class StoreMock
		extends MemoryStore {

	public StoreMock() {
		WorkgroupQueueEntity q = new WorkgroupQueueEntity(BareJID.bareJIDInstanceNS(
				"support@workgroup.example.com"));
		q.setAgents(new BareJID[] { BareJID.bareJIDInstanceNS("alice@example.com/work"),
									BareJID.bareJIDInstanceNS("bob@example.com/work") });
		q.setMucDomain("chatserver.example.com");

		addWorkgroupQueue(q);

	}

}
