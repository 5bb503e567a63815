/*
 * Notified when a run ends, by finishing all steps or by failing.
 */
package telnolor.workgroupqueues.util.sequencer;

public interface RunCallback {
	void onFailure();

	void onFinish();
}
