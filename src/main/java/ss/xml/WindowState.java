package ss.xml;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Saved state of a window: its bounds, whether it was maximized and whether it was shown.
 */
public class WindowState implements Cloneable {
	public Rectangle bounds;
	public boolean maximized;
	public boolean shown;

	public WindowState( Rectangle bounds, boolean maximized ) {
		this.bounds = bounds;
		this.maximized = maximized;
	}

	@Override
	public Object clone() {
		WindowState copy = new WindowState( bounds == null ? null
				: new Rectangle( bounds.x, bounds.y, bounds.width, bounds.height ), maximized );
		copy.shown = shown;
		return copy;
	}
}
