/* Stand-in for the Telnolor server: the OSGi service through which a bundle adds its classes. */
package telnolor.osgi;

public interface ModulesManager {

	void registerClass(Class<?> clazz);

	void registerServerComponentClass(Class<?> componentClass);

	void unregisterClass(Class<?> clazz);

	void unregisterServerComponentClass(Class<?> componentClass);

	/** Applies the registrations made since the last update. */
	void update();
}
