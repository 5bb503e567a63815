/*
 * An empty subclass of DefaultController that adds no behaviour.
 */
package telnolor.workgroupqueues;

import telnolor.workgroupqueues.scheduler.DefaultController;

public class ControllerMock
		extends DefaultController {

}
