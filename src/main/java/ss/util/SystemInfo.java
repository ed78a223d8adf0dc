/*
 * One line naming the OS, its version and architecture, and the Java version; verbose adds the CPU
 * count and the maximum heap, formatted by Resources2.format.
 */
package ss.util;

public class SystemInfo
{
	public static String describe(boolean verbose)
	{
		String text = System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
				+ System.getProperty("os.arch") + "), Java " + System.getProperty("java.version");
		if (verbose) {
			Runtime rt = Runtime.getRuntime();
			text += ", " + rt.availableProcessors() + " cpus, " + Resources2.format(rt.maxMemory()) + " max memory";
		}
		return text;
	}
}
