/*
 * Stand-in for the Telnolor server's kernel: named beans, created when first needed, whose @Inject
 * fields are filled by type from this kernel and then from the exportable beans of its parents, and
 * whose @ConfigField fields are set from the configuration. A component bean gets a kernel of its
 * own, registered here as <name>#KERNEL.
 */
package telnolor.kernel.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;
import telnolor.component.AbstractKernelBasedComponent;
import telnolor.component.DSLBeanConfigurator;
import telnolor.kernel.DefaultTypesConverter;
import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.Initializable;
import telnolor.kernel.beans.Inject;
import telnolor.kernel.beans.config.ConfigField;

public class Kernel {

	private static List<Class<?>> annotatedBeans;

	private final Kernel parent;
	private final String path;
	private final Map<String, BeanEntry> beans = new LinkedHashMap<>();

	public Kernel() {
		this(null, "", Kernel.class);
	}

	private Kernel(Kernel parent, String path, Class<?> owner) {
		this.parent = parent;
		this.path = path;
		for (Class<?> c : annotatedBeans()) {
			if (c.getAnnotation(Bean.class).parent().isAssignableFrom(owner)) {
				registerBean(c).exec();
			}
		}
	}

	private static synchronized List<Class<?>> annotatedBeans() {
		if (annotatedBeans == null) {
			try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages("telnolor").scan()) {
				annotatedBeans = scan.getClassesWithAnnotation(Bean.class.getName()).loadClasses();
			}
		}
		return annotatedBeans;
	}

	public Registration registerBean(Class<?> beanClass) {
		Bean bean = beanClass.getAnnotation(Bean.class);
		return new Registration(bean.name(), bean.active()).asClass(beanClass);
	}

	public Registration registerBean(String name) {
		return new Registration(name, true);
	}

	/** Removes the bean; a component bean is stopped and its kernel removed too. */
	public void unregister(String name) {
		BeanEntry entry = beans.remove(name);
		if (entry != null && entry.instance instanceof AbstractKernelBasedComponent) {
			((AbstractKernelBasedComponent) entry.instance).stop();
			beans.remove(name + "#KERNEL");
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(String name) {
		BeanEntry entry = beans.get(name);
		return entry == null || !isActive(entry) ? null : (T) instanceOf(entry);
	}

	/** The first active bean of that type here, else the first exportable one of a parent kernel. */
	public <T> T getInstance(Class<T> type) {
		return lookup(type, true);
	}

	@SuppressWarnings("unchecked")
	private <T> T lookup(Class<T> type, boolean activeOnly) {
		for (Kernel k = this; k != null; k = k.parent) {
			for (BeanEntry entry : k.beans.values()) {
				if ((k == this || entry.exportable) && type.isAssignableFrom(entry.type())
						&& (!activeOnly || k.isActive(entry))) {
					return (T) k.instanceOf(entry);
				}
			}
		}
		return null;
	}

	/** Every active bean of that type in this kernel. */
	public <T> List<T> getInstances(Class<T> type) {
		return new ArrayList<>(beans.values()).stream().filter(e -> type.isAssignableFrom(e.type()) && isActive(e))
				.map(e -> type.cast(instanceOf(e))).toList();
	}

	private String beanPath(String name) {
		return path.isEmpty() ? name : path + "/" + name;
	}

	private Object property(String key) {
		DSLBeanConfigurator configurator = lookup(DSLBeanConfigurator.class, false);
		return configurator == null ? null : configurator.getProperties().get(key);
	}

	private boolean isActive(BeanEntry entry) {
		Object configured = property(beanPath(entry.name) + "/active");
		return configured == null ? entry.active : Boolean.parseBoolean(configured.toString());
	}

	private Object instanceOf(BeanEntry entry) {
		if (entry.instance == null) {
			try {
				entry.instance = entry.beanClass.getDeclaredConstructor().newInstance();
				configure(entry.instance, beanPath(entry.name));
				Kernel fieldsFrom = this;
				if (entry.instance instanceof AbstractKernelBasedComponent) {
					fieldsFrom = new Kernel(this, beanPath(entry.name), entry.beanClass);
					registerBean(entry.name + "#KERNEL").asInstance(fieldsFrom).exec();
					((AbstractKernelBasedComponent) entry.instance).register(fieldsFrom);
				}
				fieldsFrom.inject(entry.instance);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create bean " + entry.name, e);
			}
			if (entry.instance instanceof Initializable) {
				((Initializable) entry.instance).initialize();
			}
		}
		return entry.instance;
	}

	private void configure(Object bean, String beanPath) throws ReflectiveOperationException {
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ConfigField config = field.getAnnotation(ConfigField.class);
				Object value = config == null ? null
						: property(beanPath + "/" + (config.alias().isEmpty() ? field.getName() : config.alias()));
				if (value != null) {
					field.setAccessible(true);
					try {
						field.set(bean, getInstance(DefaultTypesConverter.class).convert(value, field.getType()));
					} catch (Exception e) {
						throw new IllegalArgumentException("Bad value for " + beanPath + "/" + field.getName(), e);
					}
				}
			}
		}
	}

	private void inject(Object bean) throws IllegalAccessException {
		for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Inject.class)) {
					field.setAccessible(true);
					field.set(bean, getInstance(field.getType()));
				}
			}
		}
	}

	/** Points every @Inject field here and in the kernels below that holds oldBean at newBean. */
	private void replaceInjected(Object oldBean, Object newBean) throws IllegalAccessException {
		for (BeanEntry entry : beans.values()) {
			if (entry.instance instanceof Kernel) {
				((Kernel) entry.instance).replaceInjected(oldBean, newBean);
			}
			for (Class<?> c = entry.instance == null ? Object.class : entry.instance.getClass(); c != Object.class;
				 c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					field.setAccessible(true);
					if (field.isAnnotationPresent(Inject.class) && field.get(entry.instance) == oldBean) {
						field.set(entry.instance, newBean);
					}
				}
			}
		}
	}

	private static class BeanEntry {

		private final String name;
		private final boolean active;
		private Class<?> beanClass;
		private Object instance;
		private boolean exportable;

		private BeanEntry(String name, boolean active) {
			this.name = name;
			this.active = active;
		}

		private Class<?> type() {
			return instance != null ? instance.getClass() : beanClass;
		}
	}

	public class Registration {

		private final BeanEntry entry;

		private Registration(String name, boolean active) {
			entry = new BeanEntry(name, active);
		}

		public Registration asClass(Class<?> beanClass) {
			entry.beanClass = beanClass;
			return this;
		}

		public Registration asInstance(Object instance) {
			entry.instance = instance;
			return this;
		}

		public Registration exportable() {
			entry.exportable = true;
			return this;
		}

		/** Registers the bean; one of the same name is replaced, in the fields that hold it too. */
		public void exec() {
			BeanEntry old = beans.put(entry.name, entry);
			if (old != null && old.instance != null && isActive(entry)) {
				try {
					replaceInjected(old.instance, instanceOf(entry));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
