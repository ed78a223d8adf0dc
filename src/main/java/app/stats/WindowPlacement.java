package app.stats;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

class WindowPlacement {
    // Places the sized shell over the middle of the active window (else of the screen), kept on its screen
    static void apply(Shell shell) {
        Shell active = shell.getDisplay().getActiveShell();
        boolean over = active != null && active != shell && !active.isDisposed();
        Rectangle screen = (over ? active.getMonitor() : shell.getDisplay().getPrimaryMonitor()).getClientArea();
        Rectangle area = over ? active.getBounds() : screen;
        Point size = shell.getSize();
        int x = area.x + (area.width - size.x) / 2;
        int y = area.y + (area.height - size.y) / 2;
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.x));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.y));
        shell.setLocation(x, y);
    }
}
