/*
 * Admin-only ad-hoc command that creates a workgroup queue in two steps. A request without a data
 * form gets a blank form with name, description, agents and MUC domain, the domain prefilled from
 * config, and starts a session. A submitted form becomes an entity whose JID is the name at the
 * domain the IQ was sent to. The entity is stored and a result form with the queue JID is
 * returned. Any exception is reported as internal-server-error.
 */
package telnolor.workgroupqueues.commands;

import java.util.Arrays;
import java.util.Date;

import telnolor.component.adhoc.AdHocCommandException;
import telnolor.component.adhoc.AdHocResponse;
import telnolor.component.adhoc.AdhHocRequest;
import telnolor.form.Field;
import telnolor.form.Form;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Inject;
import telnolor.workgroupqueues.Config;
import telnolor.workgroupqueues.WorkgroupQueuesComponent;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.xml.Element;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = "CreateWorkgroupQueueCommand", active = true)
public class CreateWorkgroupQueue
		extends AbstractAdHocCommand {

	@Inject
	private WorkgroupQueuesComponent component;
	@Inject
	private Config config;

	@Inject
	private Store store;

	@Override
	public void execute(AdhHocRequest request, AdHocResponse response) throws AdHocCommandException {
		try {
			Element commandEl = request.getCommand();

			Element xElem = commandEl.getChild("x", "jabber:x:data");

			// Cancel is checked first, so a cancel that carries a form still just cancels.
			if (request.getAction() != null && "cancel".equals(request.getAction())) {
				response.cancelSession();
			} else if (xElem == null) {
				Form form = new Form("form", "Create new Workgroup Queue", null);
				form.addField(Field.fieldTextSingle("name", "", "Queue name"));
				form.addField(Field.fieldTextSingle("description", "", "Description"));
				form.addField(Field.fieldJidMulti("agents", new String[] {}, "Agents"));
				form.addField(Field.fieldTextSingle("mucDomain", config.getDefaultMucDomain() == null ? "" : config.getDefaultMucDomain(), "MUC Component domain"));
				response.getElements().add(form.getElement());

				response.startSession();
			} else {
				Form form = new Form(xElem);

				// A form of any other type skips creation but still completes the session.
				if ("submit".equals(form.getType())) {
					String name = form.getAsString("name");
					String mucDomain = form.getAsString("mucDomain");
					String description = form.getAsString("description");
					// Each agent string becomes a BareJID; no agents gives an empty array.
					BareJID[] jids = Arrays.asList(form.getAsStrings("agents")).stream()
							.map((s) -> BareJID.bareJIDInstanceNS(s))
							.toArray(BareJID[]::new);

					WorkgroupQueueEntity entity = new WorkgroupQueueEntity(BareJID.bareJIDInstance(name,
																												   request.getIq()
																														   .getTo()
																														   .getDomain()));
					entity.setDescription(description);
					entity.setAgents(jids);
					entity.setMucDomain(mucDomain);
					entity.setCreationDate(new Date());
					// The creator is stored as the sender's bare JID, without resource.
					entity.setCreatorJid(request.getSender().getBareJID());

					store.addWorkgroupQueue(entity);

					Form resultForm = new Form("result", "Workgroup Queue created", null);
					resultForm.addField(Field.fieldJidSingle("jid", entity.getJid().toString(), "Queue JID"));
					response.getElements().add(resultForm.getElement());
				}

				response.completeSession();
			}
		} catch (Exception ex) {
			// Prints the trace, then rethrows with the original message.
			ex.printStackTrace();
			throw new AdHocCommandException(Authorization.INTERNAL_SERVER_ERROR, ex.getMessage());
		}
	}

	@Override
	public String getName() {
		return "Create Workgroup Queue";
	}

	@Override
	public String getNode() {
		return "create-workgroup-queue";
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	@Override
	public boolean isAllowedFor(JID jid) {
		// Only admins of the injected component may see or run the command.
		return component.isAdmin(jid);
	}

}
