/*
 * Prints a warning to standard error with a "warning: " prefix.
 */
package ss.util;

public class Debug
{
	public static void warn(String msg)
	{
		System.err.println("warning: " + msg);
	}
}
