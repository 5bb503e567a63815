/*
 * XMPP component, run as a subdomain, that serves workgroup queues. registerModules registers the
 * config bean, a scheduler, generic ping, version and ad-hoc modules, and the queue-specific
 * modules and command. initialize schedules a recurring task that asks the injected controller to
 * send notifications. getDefaults adds a repository URL and a default scheduler class name. The
 * constructor picks a licence checker by module name.
 */
package telnolor.workgroupqueues;

import java.util.Map;

import telnolor.component.AbstractKernelBasedComponent;
import telnolor.component.modules.impl.AdHocCommandModule;
import telnolor.component.modules.impl.JabberVersionModule;
import telnolor.component.modules.impl.XmppPingModule;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.Inject;
import telnolor.kernel.core.Kernel;
import telnolor.licence.LicenceChecker;
import telnolor.util.common.TimerTask;
import telnolor.workgroupqueues.commands.CreateWorkgroupQueue;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.modules.DiscoveryModule;
import telnolor.workgroupqueues.modules.agent.OfferModule;
import telnolor.workgroupqueues.modules.agent.PresenceModule;
import telnolor.workgroupqueues.modules.agent.StatusModule;
import telnolor.workgroupqueues.modules.muc.MucControllerModule;
import telnolor.workgroupqueues.modules.user.DepartQueueModule;
import telnolor.workgroupqueues.modules.user.JoinQueueModule;
import telnolor.workgroupqueues.modules.user.QueueStatusModule;
import telnolor.workgroupqueues.scheduler.Controller;
import telnolor.workgroupqueues.scheduler.DefaultController;
import telnolor.workgroupqueues.scheduler.DummyScheduler;

@Bean(name = "wg", parent = Kernel.class, active = false)
public class WorkgroupQueuesComponent
		extends AbstractKernelBasedComponent
		implements Initializable {

	private static final String SCHEDULER_CLASS_PROP_KEY = "scheduler-class";

	private static final String REPO_URL_PROP_KEY = "COMPONENT_REPO_URL_PROP_KEY";
	protected final LicenceChecker licenceChecker;
	@Inject
	private Controller controller;

	@Inject
	private Store store;

	public WorkgroupQueuesComponent() {
		this("workgroup");
	}

	/**
	 * A null name leaves licenceChecker null; the public constructor passes "workgroup".
	 */
	protected WorkgroupQueuesComponent(String licenceModuleName) {
		if (licenceModuleName != null) {
			licenceChecker = LicenceChecker.getLicenceChecker(licenceModuleName);
		} else {
			licenceChecker = null;
		}
	}

	@Override
	public String getComponentVersion() {
		final String implementationVersion = this.getClass().getPackage().getImplementationVersion();
		// The package implementation version comes from the JAR manifest; without one, "0.0.0" is
		// reported.
		return implementationVersion == null ? "0.0.0" : implementationVersion;
	}

	@Override
	public Map<String, Object> getDefaults(Map<String, Object> params) {
		final Map<String, Object> defs = super.getDefaults(params);

		// Setting default value for user repository URI
		String defRepoUrl = null;
		// Without the flag the key is still added, with a null value.
		if (params.containsKey("--user-db-uri")) {
			defRepoUrl = (String) params.get("--user-db-uri");
		}
		defs.put(REPO_URL_PROP_KEY, defRepoUrl);
		// Default scheduler is DummyScheduler, stored by class name.
		defs.put(SCHEDULER_CLASS_PROP_KEY, DummyScheduler.class.getName());

		return defs;
	}

	@Override
	public String getDiscoCategory() {
		return "collaboration";
	}

	@Override
	public String getDiscoCategoryType() {
		return "workgroup";
	}

	@Override
	public String getDiscoDescription() {
		return "Workgroups Queues";
	}

	@Override
	public void initialize() {
		super.initialize();
		try {
			// First run after 5000 ms, then every 45000 ms. A NullPointerException is swallowed
			// here, so initialization finishes without the notification task.
			this.addTimerTask(new NotificationsTask(controller), 5 * 1000, 45 * 1000);
		} catch (NullPointerException npe) {
			;
		}
	}

	@Override
	public boolean isDiscoNonAdmin() {
		return false;
	}

	@Override
	public boolean isSubdomain() {
		return true;
	}

	public int processingInThreads() {
		// Four threads per available processor, e.g. 4 processors give 16; processingOutThreads
		// uses the same formula.
		return Runtime.getRuntime().availableProcessors() * 4;
	}

	public int processingOutThreads() {
		return Runtime.getRuntime().availableProcessors() * 4;
	}

	@Override
	protected void registerModules(Kernel kernel) {
		kernel.registerBean(Config.class).exec();
		kernel.registerBean(DummyScheduler.class).exec();

		kernel.registerBean(XmppPingModule.class).exec();
		kernel.registerBean(JabberVersionModule.class).exec();
		kernel.registerBean(AdHocCommandModule.class).exec();

		kernel.registerBean(DiscoveryModule.class).exec();
		kernel.registerBean(DefaultController.class).exec();
		kernel.registerBean(CreateWorkgroupQueue.class).exec();
		kernel.registerBean(JoinQueueModule.class).exec();
		kernel.registerBean(QueueStatusModule.class).exec();
		kernel.registerBean(DepartQueueModule.class).exec();
		kernel.registerBean(PresenceModule.class).exec();
		kernel.registerBean(StatusModule.class).exec();
		kernel.registerBean(OfferModule.class).exec();
		kernel.registerBean(MucControllerModule.class).exec();
	}

	/**
	 * Timer task that holds the controller passed in at scheduling time rather than reading the
	 * field on each run.
	 */
	private class NotificationsTask
			extends TimerTask {

		private final Controller controller;

		public NotificationsTask(Controller controller) {
			this.controller = controller;
		}

		@Override
		public void run() {
			controller.sendNotifications();
		}

	}

}
