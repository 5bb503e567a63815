/*
 * Stand-in for the Telnolor server's component base: a component has a kernel of its own holding
 * itself, the "writer", a ResponseManager, the @Bean(parent=...) beans and its modules, and hands
 * each stanza it is given to the modules whose criteria match.
 */
package telnolor.component;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.component.exceptions.ComponentException;
import telnolor.component.modules.Module;
import telnolor.component.responses.AsyncCallback;
import telnolor.component.responses.ResponseManager;
import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.Inject;
import telnolor.kernel.core.Kernel;
import telnolor.server.Packet;
import telnolor.util.common.TimerTask;
import telnolor.xmpp.Authorization;
import telnolor.xmpp.StanzaType;
import telnolor.xmpp.jid.JID;

public abstract class AbstractKernelBasedComponent implements Initializable {

	private static final Logger log = Logger.getLogger(AbstractKernelBasedComponent.class.getName());

	private final Timer timer = new Timer(true);
	private Kernel kernel;
	@Inject
	private DSLBeanConfigurator configurator;
	@Inject
	private ResponseManager responseManager;
	@Inject
	private PacketWriter writer;

	public abstract String getComponentVersion();

	public abstract String getDiscoCategory();

	public abstract String getDiscoCategoryType();

	public abstract String getDiscoDescription();

	public abstract boolean isDiscoNonAdmin();

	public abstract boolean isSubdomain();

	protected abstract void registerModules(Kernel kernel);

	public Map<String, Object> getDefaults(Map<String, Object> params) {
		return new HashMap<>();
	}

	/** Fills the component's own kernel; the kernel that creates the component calls it. */
	public void register(Kernel kernel) {
		this.kernel = kernel;
		kernel.registerBean("service").asInstance(this).exec();
		kernel.registerBean("writer").asClass(DefaultWriter.class).exec();
		kernel.registerBean("responseManager").asClass(ResponseManager.class).exec();
		registerModules(kernel);
	}

	public Kernel getKernel() {
		return kernel;
	}

	@Override
	public void initialize() {
	}

	/** Runs the task after delay, then every period milliseconds, until the component stops. */
	public void addTimerTask(TimerTask task, long delay, long period) {
		timer.schedule(task, delay, period);
	}

	public void stop() {
		timer.cancel();
	}

	/** True when the bare JID is among the configured, comma-separated admins. */
	public boolean isAdmin(JID jid) {
		Object admins = configurator.getProperties().get("admins");
		return admins != null && Arrays.stream(admins.toString().split(","))
				.anyMatch(a -> a.trim().equalsIgnoreCase(jid.getBareJID().toString()));
	}

	public void processPacket(Packet packet) {
		StanzaType type = packet.getType();
		boolean response = type == StanzaType.result || type == StanzaType.error;
		if (response && "iq".equals(packet.getElemName()) && responseManager.handleResponse(packet)) {
			return;
		}
		boolean taken = false;
		for (Module module : kernel.getInstances(Module.class)) {
			if (module.getModuleCriteria() != null && module.getModuleCriteria().match(packet.getElement())) {
				taken = true;
				try {
					module.process(packet);
				} catch (ComponentException e) {
					if (!response) {
						writer.write(packet.errorResult(e.getErrorCondition(), e.getMessage()));
					}
				} catch (Exception e) {
					log.log(Level.WARNING, "Module " + module.getClass().getName() + " failed on " + packet, e);
				}
			}
		}
		if (!taken && "iq".equals(packet.getElemName()) && (type == StanzaType.get || type == StanzaType.set)) {
			writer.write(packet.errorResult(Authorization.FEATURE_NOT_IMPLEMENTED, null));
		}
	}

	/** The default writer: prints each packet on standard output, one per line. */
	public static class DefaultWriter implements PacketWriter {

		@Inject
		private ResponseManager responseManager;

		@Override
		public void write(Collection<Packet> packets) {
			packets.forEach(this::write);
		}

		@Override
		public void write(Packet packet) {
			synchronized (System.out) {
				System.out.println(packet);
				System.out.flush();
			}
		}

		@Override
		public void write(Packet packet, AsyncCallback callback) {
			if (packet.getStanzaId() == null) {
				packet.getElement().setAttribute("id", UUID.randomUUID().toString());
			}
			responseManager.registerResponseHandler(packet, 60 * 1000L, callback);
			write(packet);
		}
	}
}
