package ss.env;

import ui.images.Layouts;

/**
 * Applies the network settings to the running program (the proxy that Java's
 * network classes use).
 */
public class Environment
{
	/** Applies a network setting, "host" or "host:port" of a proxy; null or empty changes nothing. */
	public static void configure(String config)
	{
		if (config == null || config.trim().length() == 0)
			return;
		String[] part = config.trim().split(":", 2);
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", part[0]);
			System.setProperty(scheme + ".proxyPort", part.length > 1 ? part[1] : "80");
		}
	}

	/** Applies a profile after a settings change: an active profile's name is its proxy. */
	public static void apply(Layouts layouts)
	{
		if (layouts.isActive())
			configure(layouts.getName());
	}
}
