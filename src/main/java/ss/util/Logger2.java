/*
 * Thin wrapper over java.util.logging: log goes to INFO, warn to WARNING, and logError and error
 * to SEVERE under the logger of the given name.
 */
package ss.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Logger2
{
	private final Logger logger;

	private Logger2(String name)
	{
		logger = Logger.getLogger(name);
	}

	public static Logger2 getLogger(String name)
	{
		// A null name becomes "", the root logger.
		return new Logger2(name == null ? "" : name);
	}

	public void log(String msg)
	{
		logger.info(msg);
	}

	public void logError(Throwable t, String msg)
	{
		logger.log(Level.SEVERE, msg, t);
	}

	public void warn(String msg)
	{
		logger.warning(msg);
	}

	public void error(Object obj)
	{
		// A Throwable is passed as the thrown value too, so its stack trace is logged along with
		// its text.
		if (obj instanceof Throwable)
			logger.log(Level.SEVERE, String.valueOf(obj), (Throwable) obj);
		else
			logger.severe(String.valueOf(obj));
	}
}
