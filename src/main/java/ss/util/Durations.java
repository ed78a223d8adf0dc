/*
 * Formats milliseconds, dropping the fraction of a second; 3723000 gives s=3723, h=1, m=2, s=3, so
 * "1:02:03" in short form or "1 h 2 min 3 s".
 */
package ss.util;

public class Durations
{
	public static String format(long millis, boolean shortForm)
	{
		long s = millis / 1000;
		long h = s / 3600, m = (s / 60) % 60;
		s %= 60;
		if (shortForm)
			return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
		return h > 0 ? h + " h " + m + " min " + s + " s" : m > 0 ? m + " min " + s + " s" : s + " s";
	}
}
