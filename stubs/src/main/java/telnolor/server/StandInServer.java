/*
 * Stand-in for the Telnolor server: reads a configuration file of flat properties, builds the root
 * kernel, starts an embedded Apache Felix framework with the ModulesManager as a service and starts
 * the component's Activator with the framework's bundle context, as the framework starts a bundle.
 * Then each line of standard input is a stanza for the running components, or an event of the MUC
 * service (namespace telnolor:events:muc) fired on the event bus; the components' packets are
 * printed one per line. At the end of input the Activator and the framework are stopped.
 */
package telnolor.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import telnolor.component.AbstractKernelBasedComponent;
import telnolor.component.DSLBeanConfigurator;
import telnolor.db.beans.DataSourceBean;
import telnolor.eventbus.EventBus;
import telnolor.eventbus.EventBusFactory;
import telnolor.kernel.DefaultTypesConverter;
import telnolor.kernel.core.Kernel;
import telnolor.osgi.KernelModulesManager;
import telnolor.osgi.ModulesManager;
import telnolor.xml.Element;

public class StandInServer {

	private static final String ACTIVATOR = "telnolor.workgroupqueues.Activator";

	public static void main(String[] args) throws Exception {
		Properties configuration = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 0 ? args[0] : "server.properties"))) {
			configuration.load(reader);
		}
		Map<String, Object> properties = new HashMap<>();
		configuration.forEach((key, value) -> properties.put(key.toString(), value.toString().trim()));

		Kernel kernel = new Kernel();
		kernel.registerBean(DefaultTypesConverter.class).exportable().exec();
		kernel.registerBean("defaultBeanConfigurator").asClass(DSLBeanConfigurator.class).exportable().exec();
		kernel.getInstance(DSLBeanConfigurator.class).setProperties(properties);
		EventBus eventBus = EventBusFactory.getInstance();
		kernel.registerBean("eventBus").asInstance(eventBus).exportable().exec();
		kernel.registerBean("dataSource").asClass(DataSourceBean.class).exportable().exec();

		Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE,
										   Files.createTempDirectory("felix-cache").toString(),
										   Constants.FRAMEWORK_STORAGE_CLEAN,
										   Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		BundleContext context = framework.getBundleContext();
		KernelModulesManager modulesManager = new KernelModulesManager(kernel);
		context.registerService(ModulesManager.class.getName(), modulesManager, null);
		BundleActivator activator = (BundleActivator) Class.forName(ACTIVATOR).getDeclaredConstructor().newInstance();
		activator.start(context);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			try {
				for (Element element : Element.parse(line)) {
					if ("telnolor:events:muc".equals(element.getXMLNS())) {
						eventBus.fire(element);
					} else {
						Packet packet = Packet.packetInstance(element);
						for (AbstractKernelBasedComponent component : modulesManager.getComponents()) {
							component.processPacket(packet);
						}
					}
				}
			} catch (Exception e) {
				System.err.println("Not taken: " + e);
			}
		}
		activator.stop(context);
		kernel.getInstance(DataSourceBean.class).close();
		framework.stop();
		framework.waitForStop(10000);
	}
}
