package telnolor.workgroupqueues.scheduler;

/**
 * Strategy for matching waiting users in a queue to agents.
 */
public interface Scheduler {

	/**
	 * get best agent for user
	 *
	 * @param queue
	 * @param user
	 */
	Agent getBestAgent(Queue queue, User user);

	/**
	 * called when a user joins the queue
	 *
	 * @param queue
	 * @param user
	 *
	 */
	void onUserJoinedQueue(Queue queue, User user);

}
