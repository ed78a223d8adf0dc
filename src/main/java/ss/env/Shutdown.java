package ss.env;

import app.stats.StatsWindow;
import app.stats.ViewWindow;

/**
 * The last clean-up at exit, before the display goes.
 */
public class Shutdown
{
	/** Closes the statistics and viewer windows when closeWindows is set. */
	public static void run(boolean closeWindows)
	{
		if (!closeWindows)
			return;
		StatsWindow.close();
		ViewWindow.closeAll();
	}
}
