/*
 * Component subclass for tests: getLicenceChecker returns null, and registerModules adds a
 * StoreMock as repositoryPool and DummyMucController after the normal modules.
 */
package telnolor.workgroupqueues;

import telnolor.kernel.core.Kernel;
import telnolor.licence.LicenceChecker;

public class WorkgroupQueuesComponentMockable
		extends WorkgroupQueuesComponent {

	protected LicenceChecker getLicenceChecker() {
		return null;
	}

	@Override
	protected void registerModules(Kernel kernel) {
		super.registerModules(kernel);

		kernel.registerBean("repositoryPool").asInstance(new StoreMock()).exportable().exec();
		kernel.registerBean(DummyMucController.class).exec();
	}
}
