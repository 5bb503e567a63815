/*
 * Stand-in for the Telnolor server: holds the flat configuration, keys being bean paths joined by
 * '/' (wg/active, wg/config/default-muc-domain, dataSource/default/uri, admins).
 */
package telnolor.component;

import java.util.HashMap;
import java.util.Map;

public class DSLBeanConfigurator {

	private Map<String, Object> properties = new HashMap<>();

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
