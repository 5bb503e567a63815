/*
 * Keeps the wait times of the last 100 users handled in a queue and averages them. Older entries
 * drop out as new ones arrive.
 */
package telnolor.workgroupqueues.scheduler;

import java.util.Date;

import telnolor.workgroupqueues.util.LimitedSizeQueue;

public class QueueStats {

	/**
	 * Capped at 100, so adding the 101st entry removes the oldest.
	 */
	private final LimitedSizeQueue<HandledUser> handledUsers = new LimitedSizeQueue<HandledUser>(100);

	public void addHandledUser(Date joinTime, Date date) {
		HandledUser handledUser = new HandledUser(joinTime, date);
		handledUsers.add(handledUser);
	}

	/**
	 * get average wait time in milliseconds
	 */
	public double getAverageWaitTime() {
		// Avoids dividing by zero before any user has been handled.
		if (handledUsers.size() == 0) {
			return 0;
		}

		long total = 0;

		for (HandledUser u : handledUsers) {
			total += u.getWaitTime();
		}

		// Divided as a double, so waits of 1000 and 1001 ms give 1000.5.
		return (double) total / handledUsers.size();
	}

	private class HandledUser {

		private final Date handledTime;
		private final Date joinTime;

		public HandledUser(Date joinTime, Date handledTime) {
			this.joinTime = joinTime;
			this.handledTime = handledTime;
		}

		public long getWaitTime() {
			// Milliseconds from joining to being handled; this is negative if the handled time is
			// earlier than the join time.
			return handledTime.getTime() - joinTime.getTime();
		}

	}

}
