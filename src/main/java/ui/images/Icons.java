/*
 * Gives a shell the program's icons when any are loaded, and gives text fields the list background
 * color.
 */
package ui.images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Icons
{
	public static void apply(Shell shell)
	{
		if (ImageHelper.icons != null)
			ImageHelper.applyIcons(shell);
	}

	public static void decorate(Text text)
	{
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}
}
