package app.stats;

import java.io.File;

import app.session.Settings;
import ss.util.FileUtils;

/**
 * The session's file cache (the settings' cache folder).
 */
public class Cache
{
	/** Empties the cache folder at exit. */
	public static void stop()
	{
		for (File file : FileUtils.listFiles(Settings.getCacheFolder()))
			file.delete();
	}
}
