package app.stats;

import app.session.Controller;
import ss.transfer.CacheStats;

/**
 * Watches the transfers in the background until no copy is pending, then notes
 * in the activity log that the copies are done.
 */
public class Maintenance
{
	private static Thread monitor;
	private static volatile long lastRun;

	/** Called when an entry has finished: notes the time. */
	public static void update()
	{
		lastRun = System.currentTimeMillis();
	}

	public static synchronized boolean isRunning()
	{
		return monitor != null && monitor.isAlive();
	}

	public static synchronized void run(boolean atStart)
	{
		if (isRunning())
			return;
		monitor = new Thread(() -> {
			try {
				while (CacheStats.primary.getPendingCount() + CacheStats.secondary.getPendingCount() > 0)
					Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			lastRun = System.currentTimeMillis();
			Controller.instance.logObject(atStart ? "no copies pending at start" : "copies done");
		}, "maintenance");
		monitor.setDaemon(true);
		monitor.start();
	}

	/** When the last run or finished entry was (0 if none this session). */
	public static long lastRun()
	{
		return lastRun;
	}

	public static synchronized void stop()
	{
		if (monitor != null)
			monitor.interrupt();
	}
}
