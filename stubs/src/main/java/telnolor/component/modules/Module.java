/* Stand-in for the Telnolor server: a part of a component that processes the stanzas its criteria match. */
package telnolor.component.modules;

import telnolor.component.exceptions.ComponentException;
import telnolor.criteria.Criteria;
import telnolor.server.Packet;
import telnolor.util.stringprep.TelnolorStringprepException;

public interface Module {

	String[] getFeatures();

	/** Null: the module takes no incoming stanza. */
	Criteria getModuleCriteria();

	void process(Packet packet) throws ComponentException, TelnolorStringprepException;
}
