/*
 * Stand-in for the Telnolor server's ModulesManager: keeps the classes it is given; update()
 * registers new component classes as beans of the root kernel, which creates those the
 * configuration enables, and removes and stops withdrawn ones.
 */
package telnolor.osgi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import telnolor.component.AbstractKernelBasedComponent;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.core.Kernel;

public class KernelModulesManager implements ModulesManager {

	private final Kernel kernel;
	private final Set<Class<?>> classes = new LinkedHashSet<>();
	private final Set<Class<?>> componentClasses = new LinkedHashSet<>();
	private final Map<Class<?>, String> registered = new LinkedHashMap<>();

	public KernelModulesManager(Kernel kernel) {
		this.kernel = kernel;
	}

	@Override
	public synchronized void registerClass(Class<?> clazz) {
		classes.add(clazz);
	}

	@Override
	public synchronized void registerServerComponentClass(Class<?> componentClass) {
		componentClasses.add(componentClass);
	}

	@Override
	public synchronized void unregisterClass(Class<?> clazz) {
		classes.remove(clazz);
	}

	@Override
	public synchronized void unregisterServerComponentClass(Class<?> componentClass) {
		componentClasses.remove(componentClass);
	}

	@Override
	public synchronized void update() {
		for (Class<?> c : new ArrayList<>(registered.keySet())) {
			if (!componentClasses.contains(c)) {
				kernel.unregister(registered.remove(c));
			}
		}
		for (Class<?> c : componentClasses) {
			if (!registered.containsKey(c)) {
				kernel.registerBean(c).exec();
				registered.put(c, c.getAnnotation(Bean.class).name());
				kernel.getInstance(registered.get(c));
			}
		}
	}

	/** The components now running: registered here and enabled by the configuration. */
	public synchronized List<AbstractKernelBasedComponent> getComponents() {
		return registered.values().stream().map(name -> kernel.<AbstractKernelBasedComponent>getInstance(name))
				.filter(Objects::nonNull).toList();
	}
}
