/*
 * Asks the platform to open a URL, printing to stderr when it cannot.
 */
package ui.images;

import org.eclipse.swt.program.Program;

public class BrowserLauncher
{
	public static void openUrl(String url)
	{
		if (!Program.launch(url))
			System.err.println("no browser for " + url);
	}
}
