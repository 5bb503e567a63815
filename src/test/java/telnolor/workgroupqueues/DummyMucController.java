/*
 * Takes the MucControllerModule bean name with a module whose generateRoomName always returns
 * "room".
 */
package telnolor.workgroupqueues;

import telnolor.kernel.beans.Bean;
import telnolor.workgroupqueues.modules.muc.MucControllerModule;

@Bean(name = "MucControllerModule", active = true)
public class DummyMucController
		extends MucControllerModule {

	@Override
	public String generateRoomName() {
		return "room";
	}

}
