/*
 * Runs an ordered list of steps one at a time, starting each only after the previous one calls
 * next on its Callback. A failure stops the run, so the remaining steps never execute, and both
 * the optional RunCallback and this class's own hook are told.
 */
package telnolor.workgroupqueues.util.sequencer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class Sequencer implements RunCallback {

	public static interface Callback {

		void failure();

		void next();

	}

	private ArrayList<ISequenceAction> actions = new ArrayList<ISequenceAction>();

	public Sequencer() {

	}

	public Sequencer add(ISequenceAction... actions) {
		for (ISequenceAction action : actions) {
			this.actions.add(action);
		}
		return this;
	}

	public Sequencer add(Collection<ISequenceAction> actions) {
		for (ISequenceAction action : actions) {
			this.actions.add(action);
		}
		return this;
	}

	public Sequencer add(Sequencer sequencer) {
		// Copies the other sequencer's current steps; steps it gains later are not seen here.
		for (ISequenceAction action : sequencer.actions) {
			this.actions.add(action);
		}
		return this;
	}

	@Override
	public abstract void onFailure();

	@Override
	public abstract void onFinish();

	public void run() {
		run(null);
	}

	public void run(RunCallback callback) {
		runNext(actions.iterator(), callback);
	}

	private void runNext(final Iterator<ISequenceAction> iterator, final RunCallback callback) {
		if (!iterator.hasNext()) {
			try {
				if (callback != null) {
					callback.onFinish();
				}
			} finally {
				onFinish();
			}
		} else {
			ISequenceAction action = iterator.next();
			// Skipped and synchronously completed steps recurse into runNext, so long chains of
			// them deepen the call stack.
			if (action.skip()) {
				runNext(iterator, callback);
			} else {
				action.execute(new Callback() {

					@Override
					public void failure() {
						try {
							if (callback != null) {
								callback.onFailure();
							}
						} finally {
							Sequencer.this.onFailure();
						}
					}

					@Override
					public void next() {
						Sequencer.this.runNext(iterator, callback);
					}
				});
			}
		}
	}
}
