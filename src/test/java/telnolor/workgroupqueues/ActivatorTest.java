/*
 * The Activator in a real Apache Felix framework, with the server's ModulesManager stand-in as
 * service: the component runs once both are there, and is withdrawn when either goes.
 */
package telnolor.workgroupqueues;

import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;

import telnolor.component.DSLBeanConfigurator;
import telnolor.eventbus.EventBusFactory;
import telnolor.kernel.DefaultTypesConverter;
import telnolor.kernel.core.Kernel;
import telnolor.osgi.KernelModulesManager;
import telnolor.osgi.ModulesManager;
import telnolor.server.Packet;
import telnolor.xml.Element;

/**
 * Each test gets a new kernel and a new Felix framework whose bundle cache lives in a
 * TemporaryFolder, which the rule creates afresh for every test, so nothing carries over between
 * tests.
 */
public class ActivatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BundleContext context;
	private Felix framework;
	private Kernel kernel;
	private KernelModulesManager modulesManager;

	@Before
	public void init() throws Exception {
		kernel = new Kernel();
		kernel.registerBean(DefaultTypesConverter.class).exportable().exec();
		kernel.registerBean("defaultBeanConfigurator").asClass(DSLBeanConfigurator.class).exportable().exec();
		// Map.of gives an immutable map, so it is copied into a HashMap; the configurator keeps
		// the map it is handed and can then change it. The flag is set before the Activator is
		// started.
		kernel.getInstance(DSLBeanConfigurator.class).setProperties(new HashMap<>(Map.of("wg/active", "true")));
		kernel.registerBean("eventBus").asInstance(EventBusFactory.getInstance()).exportable().exec();
		modulesManager = new KernelModulesManager(kernel);

		// FRAMEWORK_STORAGE sends the framework's bundle cache into the temporary folder rather
		// than the working directory.
		framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, folder.getRoot().getPath()));
		framework.start();
		// The system bundle's context stands in for a bundle context, both for the Activator and
		// for registering the manager service.
		context = framework.getBundleContext();
	}

	@After
	public void stopFramework() throws Exception {
		framework.stop();
		// Stopping a framework runs asynchronously, so the test waits up to 10000 ms for it to
		// finish before the next test starts its own.
		framework.waitForStop(10000);
	}

	@Test
	public void startRunsTheComponentAndStopWithdrawsIt() throws Exception {
		// The manager is registered before start, so the Activator can find it straight away.
		context.registerService(ModulesManager.class.getName(), modulesManager, null);
		Activator activator = new Activator();
		activator.start(context);
		assertComponentAnswers();

		activator.stop(context);
		Assert.assertTrue(modulesManager.getComponents().isEmpty());
		// The component's own kernel is exposed in the outer kernel as "wg#KERNEL"; null here
		// means stop removed it too, not just the component.
		Assert.assertNull(kernel.getInstance("wg#KERNEL"));
	}

	@Test
	public void managerRegisteredAfterStartIsTakenUp() throws Exception {
		new Activator().start(context);
		// With no manager service yet, start registers nothing.
		Assert.assertTrue(modulesManager.getComponents().isEmpty());

		ServiceRegistration<?> registration = context.registerService(ModulesManager.class.getName(),
																	   modulesManager, null);
		assertComponentAnswers();

		// The manager going away withdraws the component too.
		registration.unregister();
		// OSGi delivers service events synchronously, so unregister() has already withdrawn the
		// component by the time it returns.
		Assert.assertTrue(modulesManager.getComponents().isEmpty());
	}

	/**
	 * Expects exactly one component. It registers an ArrayWriter under "writer", the name the
	 * component base gives its default writer, so the answer to a ping is collected rather than
	 * printed.
	 */
	private void assertComponentAnswers() throws Exception {
		Assert.assertEquals(1, modulesManager.getComponents().size());
		WorkgroupQueuesComponent component = (WorkgroupQueuesComponent) modulesManager.getComponents().get(0);
		ArrayWriter writer = new ArrayWriter();
		component.getKernel().registerBean("writer").asInstance(writer).exec();

		// Element.parse returns a list of elements; get(0) takes the single iq.
		component.processPacket(Packet.packetInstance(Element.parse(
				"<iq type='get' id='p1' from='u@example.com/r' to='workgroup.example.com'><ping xmlns='urn:xmpp:ping'/></iq>")
																	  .get(0)));
		// The ping answer swaps from and to, keeps the id p1 and has no child element.
		Assert.assertEquals("[<iq type='result' from='workgroup.example.com' to='u@example.com/r' id='p1'/>]",
							writer.elements.toString());
	}
}
