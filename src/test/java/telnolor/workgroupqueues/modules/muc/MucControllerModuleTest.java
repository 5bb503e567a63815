/*
 * Calls the real generateRoomName 1000 times and requires every name to be exactly 32 characters
 * long.
 */
package telnolor.workgroupqueues.modules.muc;

import junit.framework.Assert;

import org.junit.Test;

public class MucControllerModuleTest {

	@Test
	public void generateRoomName() throws Exception {
		MucControllerModule module = new MucControllerModule();

		for (int i = 0; i < 1000; i++) {
			Assert.assertEquals(32, module.generateRoomName().length());
		}
	}

}
