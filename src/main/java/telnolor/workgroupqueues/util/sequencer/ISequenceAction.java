/*
 * One sequencer step: skip bypasses it; execute must signal the callback.
 */
package telnolor.workgroupqueues.util.sequencer;

public interface ISequenceAction {

	public void execute(Sequencer.Callback c);

	public boolean skip();

}
