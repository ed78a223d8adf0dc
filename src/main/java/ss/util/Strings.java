package ss.util;

public class Strings
{
	public static String replace(String s, String from, String to)
	{
		// A null text or an empty or null pattern returns the text unchanged.
		if (s == null || from == null || from.length() == 0)
			return s;
		return s.replace(from, to);
	}
}
