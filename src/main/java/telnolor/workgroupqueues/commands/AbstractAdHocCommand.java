/*
 * Common abstract base for this component's ad-hoc commands; adds nothing to AdHocCommand.
 */
package telnolor.workgroupqueues.commands;

import telnolor.component.adhoc.AdHocCommand;

public abstract class AbstractAdHocCommand
		implements AdHocCommand {

}
