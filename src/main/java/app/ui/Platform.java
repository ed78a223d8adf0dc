package app.ui;

import java.awt.GraphicsEnvironment;

import org.eclipse.swt.SWT;

/** Environment queries: operating system, GUI or headless, development mode, look switches. */
public class Platform
{
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static boolean isMac()
	{
		return OS.startsWith("mac");
	}

	public static boolean hasCocoa()
	{
		return "cocoa".equals(SWT.getPlatform());
	}

	public static boolean isWindows()
	{
		return OS.startsWith("windows");
	}

	public static boolean isNativeLook()
	{
		return isMac() || isWindows();
	}

	/** True when no screen is available (no images, no layout state). */
	public static boolean isHeadless()
	{
		return GraphicsEnvironment.isHeadless();
	}

	public static boolean isGui()
	{
		return !isHeadless();
	}

	/** Development mode is switched on with -Ddevelopment=true. */
	public static boolean isDevelopment()
	{
		return Boolean.getBoolean("development");
	}

	/** Titled frames instead of native groups, where native groups draw an inset box. */
	public static boolean useAlternateGroups()
	{
		return isMac();
	}

	/** Native groups paint their own background. */
	public static boolean skipGroupBackground()
	{
		return isWindows();
	}

	public static boolean darkenBackground()
	{
		return isMac();
	}
}
