/*
 * Supplies ready-made sequence steps that turn work into the Sequencer.Callback protocol: success
 * calls next, while errors, timeouts or thrown exceptions call failure. The asynchronous steps
 * wrap an AsyncCallback so a subclass hook sees the reply first, and the sequencer is signalled
 * afterwards in a finally block even if the hook throws.
 */
package telnolor.workgroupqueues.util.sequencer;

import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.component.PacketWriter;
import telnolor.component.responses.AsyncCallback;
import telnolor.server.Packet;

public final class Actions {

	private Actions() {

	}

	/**
	 * A step whose work is asynchronous; the sequence waits until the AsyncCallback given to proxy
	 * is invoked, so an implementation that never calls it leaves the sequence stalled.
	 */
	public static abstract class CallAsyncMethod implements ISequenceAction {

		@Override
		public void execute(final Sequencer.Callback c) {
			proxy(new AsyncCallback() {

				@Override
				public void onError(Packet responseStanza, String errorCondition) {
					try {
						CallAsyncMethod.this.onError(responseStanza, errorCondition);
					} finally {
						c.failure();
					}
				}

				@Override
				public void onSuccess(Packet responseStanza) {
					try {
						CallAsyncMethod.this.onSuccess(responseStanza);
					} finally {
						c.next();
					}
				}

				@Override
				public void onTimeout() {
					try {
						CallAsyncMethod.this.onTimeout();
					} finally {
						c.failure();
					}
				}
			});
		}

		public abstract void proxy(AsyncCallback callback);

		@Override
		public boolean skip() {
			return false;
		}

		protected abstract void onError(Packet responseStanza, String errorCondition);

		protected abstract void onSuccess(Packet responseStanza);

		protected abstract void onTimeout();
	}

	public static abstract class CallMethod implements ISequenceAction {

		@Override
		public void execute(final Sequencer.Callback c) {
			try {
				proxy();
				c.next();
			} catch (Exception e) {
				// Any exception from proxy is logged at WARNING and ends the sequence as a failure
				// instead of propagating to the caller.
				handleException(e);
				c.failure();
			}
		}

		public abstract void proxy();

		@Override
		public boolean skip() {
			return false;
		}

		private void handleException(Exception e) {
			Logger.getLogger(Actions.class.getName()).log(Level.WARNING, "Sequence action failed", e);
		}
	}

	public static class WriteIQPacket implements ISequenceAction {

		private final Packet packet;
		private final PacketWriter writer;

		public WriteIQPacket(PacketWriter writer, Packet packet) {
			this.writer = writer;
			this.packet = packet;
		}

		@Override
		public void execute(final Sequencer.Callback c) {
			AsyncCallback callback = new AsyncCallback() {

				@Override
				public void onError(Packet responseStanza, String errorCondition) {
					try {
						WriteIQPacket.this.onError(responseStanza, errorCondition);
					} finally {
						c.failure();
					}
				}

				@Override
				public void onSuccess(Packet responseStanza) {
					try {
						WriteIQPacket.this.onSuccess(responseStanza);
					} finally {
						c.next();
					}
				}

				@Override
				public void onTimeout() {
					try {
						WriteIQPacket.this.onTimeout();
					} finally {
						c.failure();
					}
				}
			};
			// Nothing advances here; the sequence continues only when the writer invokes the
			// callback with a result or a timeout.
			writer.write(packet, callback);
		}

		@Override
		public boolean skip() {
			return false;
		}

		/**
		 * The hooks do nothing by default; subclasses override them to read the reply before the
		 * sequence moves on.
		 */
		protected void onError(Packet responseStanza, String errorCondition) {
		}

		protected void onSuccess(Packet responseStanza) {
		}

		protected void onTimeout() {
		}

	}

}
