package ss.ui.tasks;

import java.io.File;

import app.session.Controller;
import ss.sync.Entry;
import ss.util.FileUtils;

/**
 * Periodic statistics: counts the files and bytes in the folder of each
 * endpoint, in the background, and writes them to the activity log.
 */
public class StatsTask
{
	private static Thread worker;
	private static volatile long lastRun;

	public static synchronized void run()
	{
		if (worker != null && worker.isAlive())
			return;
		worker = new Thread(() -> {
			for (int i = 0; i < 2; i++) {
				Entry entry = Entry.get(i);
				if (entry == null)
					continue;
				int files = 0;
				long bytes = 0;
				for (File file : FileUtils.listFiles(new File(entry.getPath()))) {
					files++;
					bytes += file.length();
				}
				Controller.instance.logObject(entry.getPath() + ": " + files + " files, " + bytes + " bytes");
			}
			lastRun = System.currentTimeMillis();
		}, "statistics");
		worker.setDaemon(true);
		worker.start();
	}

	/** When the last run finished (0 if none this session). */
	public static long lastRun()
	{
		return lastRun;
	}
}
