/*
 * Draws a titled frame by hand: the grid layout's top margin (font height plus 6) keeps children
 * below the title, and a paint listener draws the border and title.
 */
package app.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ss.x.ui.BaseWindow;

/* A titled frame drawn by hand, used where native groups look wrong */
public class AlternateGroup extends Composite {
	private final String title;

	public AlternateGroup(Composite parent, String title, int columns) {
		super(parent, SWT.NONE);
		this.title = BaseWindow.messages.translate(title);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginTop = getFont().getFontData()[0].getHeight() + 6;
		setLayout(layout);
		addListener(SWT.Paint, e -> {
			Rectangle r = getClientArea();
			Point extent = e.gc.textExtent(this.title);
			// The border starts at half the text height, so its top edge runs through the title's
			// middle.
			int top = extent.y / 2;
			e.gc.drawRectangle(r.x, r.y + top, r.width - 1, r.height - top - 1);
			e.gc.drawText(this.title, r.x + 8, r.y);
		});
	}
}
