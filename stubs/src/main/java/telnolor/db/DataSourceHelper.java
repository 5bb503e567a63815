/* Stand-in for the Telnolor server: finds the repository class that serves a data source URI. */
package telnolor.db;

import java.util.Arrays;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

public class DataSourceHelper {

	/** The concrete class implementing type whose @Repository.Meta supportedUris match the URI. */
	public static Class<?> getDefaultClass(Class<?> type, String uri) throws DBInitException {
		try (ScanResult scan = new ClassGraph().enableClassInfo().enableAnnotationInfo().acceptPackages("telnolor")
				.scan()) {
			for (Class<?> c : scan.getClassesImplementing(type.getName()).filter(ci -> !ci.isAbstract())
					.loadClasses()) {
				if (supports(c, uri)) {
					return c;
				}
			}
		}
		throw new DBInitException("No " + type.getName() + " supports " + uri, null);
	}

	static boolean supports(Class<?> repositoryClass, String uri) {
		Repository.Meta meta = repositoryClass.getAnnotation(Repository.Meta.class);
		return meta != null && Arrays.stream(meta.supportedUris()).anyMatch(uri::matches);
	}
}
