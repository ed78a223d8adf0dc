/*
 * Places a shell, at its current size, in the middle of the primary monitor's client area.
 */
package app.stats;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

class WindowHelper {
	// Centres the shell on the primary screen
	static void center(Shell shell) {
		Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		// For example, an area at x 0 and 1920 wide with a shell 600 wide gives x 660.
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}
}
