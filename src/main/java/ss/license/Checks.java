package ss.license;

import java.io.File;
import java.io.IOException;

import app.session.Settings;

/**
 * The licence state, read from the key file. Without a key the program runs
 * in trial mode. A key only counts once the licence server has verified it,
 * and no verification exists here (the online check is always refused), so
 * every key file leaves the program in trial mode.
 */
public class Checks
{
	private static Checks instance;

	private final License license;

	private Checks()
	{
		license = new License(Settings.getKeyFile());
	}

	public static synchronized Checks getInstance()
	{
		if (instance == null)
			instance = new Checks();
		return instance;
	}

	/** Re-reads the key file. */
	public static synchronized Checks reload()
	{
		instance = new Checks();
		return instance;
	}

	/** A value of the key file, or null. */
	public String getValue(String key)
	{
		return license.values.getProperty(key);
	}

	/** True when a key file exists but cannot be read. */
	public boolean isInvalid()
	{
		return license.unreadable;
	}

	public boolean isTrial()
	{
		return !isVerified();
	}

	/** Whether the licence server has verified the key: never. */
	public boolean isVerified()
	{
		return false;
	}

	/** Days left of the trial, counted from the first time this was asked. */
	public long getRemainingDays()
	{
		File start = new File(Settings.getDataDirectory(), LicenseConfig.TRIAL_FILE);
		try {
			start.createNewFile();
		} catch (IOException e) {
			return LicenseConfig.TRIAL_DAYS;
		}
		long used = (System.currentTimeMillis() - start.lastModified()) / 86400000L;
		return Math.max(0, LicenseConfig.TRIAL_DAYS - used);
	}
}
