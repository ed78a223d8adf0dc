package app.stats;

import java.io.File;

import app.session.Settings;
import ss.util.FileUtils;

/**
 * Periodic clean-up: deletes the files of the cache folder older than a day,
 * in the background.
 */
public class Cleanup
{
	private static Thread worker;
	private static volatile long lastRun;

	public static synchronized void run()
	{
		if (worker != null && worker.isAlive())
			return;
		worker = new Thread(() -> {
			long limit = System.currentTimeMillis() - 86400000L;
			for (File file : FileUtils.listFiles(Settings.getCacheFolder())) {
				if (Thread.currentThread().isInterrupted())
					return;
				if (file.isFile() && file.lastModified() < limit)
					file.delete();
			}
			lastRun = System.currentTimeMillis();
		}, "cleanup");
		worker.setDaemon(true);
		worker.start();
	}

	/** When the last run finished (0 if none this session). */
	public static long lastRun()
	{
		return lastRun;
	}

	public static synchronized void stop()
	{
		if (worker != null)
			worker.interrupt();
	}
}
