/*
 * Captures the stack when the object is made; format skips the first frame and lists at most five
 * more unless full is set.
 */
package ss.util;

public class StackTraces
{
	private final StackTraceElement[] trace = new Throwable().getStackTrace();

	public String format(boolean full)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < trace.length && (full || i < 6); i++)
			sb.append("\tat ").append(trace[i]).append('\n');
		return sb.toString();
	}
}
