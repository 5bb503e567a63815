/*
 * Ties the bundle's OSGi lifecycle to the ModulesManager service. On start it saves the context,
 * listens for ModulesManager service events and, if a manager is already registered, fetches it
 * and registers the component class and extra classes, then calls update. serviceChanged binds
 * only the first manager that registers. When that same reference unregisters, it withdraws the
 * classes and releases the service, and stop does the same teardown. Every path that changes the
 * shared fields runs while holding the activator's monitor.
 */
package telnolor.workgroupqueues;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

import telnolor.osgi.ModulesManager;

/**
 * OSGi bundle entry point that registers the workgroup queues component with the Telnolor
 * ModulesManager whenever that service is available, and withdraws it when the service goes away.
 */
public class Activator
		implements BundleActivator, ServiceListener {

	protected final Logger log = Logger.getLogger(Activator.class.getCanonicalName());
	private Class<? extends WorkgroupQueuesComponent> componentClass = null;
	private BundleContext bundleContext = null;

	/**
	 * Extra classes registered and unregistered with the component class; created empty in start
	 * and nulled in stop.
	 */
	private List<Class> classes = null;

	private ModulesManager modulesManager = null;
	private ServiceReference serviceReference = null;

	@Override
	public synchronized void serviceChanged(ServiceEvent event) {
		if (event.getType() == ServiceEvent.REGISTERED) {
			// A manager is bound only when none is held, so later registrations are ignored until
			// the bound one goes away.
			if (serviceReference == null) {
				serviceReference = event.getServiceReference();
				modulesManager = (ModulesManager) bundleContext.getService(serviceReference);
				registerComponents();
			}
		} else if (event.getType() == ServiceEvent.UNREGISTERING) {
			// Compared by reference, so only the bound manager's departure triggers teardown.
			if (serviceReference == event.getServiceReference()) {
				unregisterComponents();
				bundleContext.ungetService(serviceReference);
				modulesManager = null;
				serviceReference = null;
			}
		}
	}

	@Override
	public void start(BundleContext bc) throws Exception {
		synchronized (this) {
			bundleContext = bc;
			componentClass = getComponentClass();
			classes = new ArrayList<Class>();

			// The listener is added before the existing service is looked up, so a manager that
			// registers in between is not missed. Its event waits for this monitor, and by then
			// serviceReference is set, so the manager is not bound twice.
			bc.addServiceListener(this, "(&(objectClass=" + ModulesManager.class.getName() + "))");

			serviceReference = bc.getServiceReference(ModulesManager.class.getName());
			if (serviceReference != null) {
				modulesManager = (ModulesManager) bc.getService(serviceReference);
				registerComponents();
			}
		}
	}

	@Override
	public void stop(BundleContext bc) throws Exception {
		synchronized (this) {
			if (modulesManager != null) {
				unregisterComponents();
				bundleContext.ungetService(serviceReference);
				modulesManager = null;
				serviceReference = null;
			}
			componentClass = null;
			classes = null;
		}
	}

	/**
	 * Subclasses can override this to register a different component class.
	 */
	protected Class<? extends WorkgroupQueuesComponent> getComponentClass() {
		return WorkgroupQueuesComponent.class;
	}

	private void registerComponents() {
		if (modulesManager != null) {
			modulesManager.registerServerComponentClass(componentClass);
			for (Class clazz : classes) {
				modulesManager.registerClass(clazz);
			}
			// Called once after all registrations rather than once per class.
			modulesManager.update();
		}
	}

	private void unregisterComponents() {
		if (modulesManager != null) {
			modulesManager.unregisterServerComponentClass(componentClass);
			for (Class clazz : classes) {
				modulesManager.unregisterClass(clazz);
			}
			// Called again after the unregistrations so the manager applies the removals.
			modulesManager.update();
		}
	}
}
