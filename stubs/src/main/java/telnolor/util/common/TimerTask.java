/* Stand-in for the Telnolor server: a task a component runs on its timer. */
package telnolor.util.common;

public abstract class TimerTask extends java.util.TimerTask {
}
