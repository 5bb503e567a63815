/* Stand-in for the Telnolor server: turns configuration values into the types of bean fields. */
package telnolor.kernel;

import telnolor.kernel.beans.Bean;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.xmpp.jid.BareJID;
import telnolor.xmpp.jid.JID;

@Bean(name = "defaultTypesConverter", active = true)
public class DefaultTypesConverter {

	public Object convert(Object value, Class<?> type) throws TelnolorStringprepException {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String s = value.toString().trim();
		if (type == String.class) {
			return s;
		} else if (type == JID.class) {
			return JID.jidInstance(s);
		} else if (type == BareJID.class) {
			return BareJID.bareJIDInstance(s);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(s);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(s);
		}
		throw new IllegalArgumentException("Cannot convert '" + s + "' to " + type.getName());
	}
}
