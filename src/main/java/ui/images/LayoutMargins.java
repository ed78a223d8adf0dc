/*
 * Sets equal margins and equal spacing on a composite's grid layout, installing a new grid layout
 * when the composite has another kind of layout or none.
 */
package ui.images;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class LayoutMargins
{
	public static void apply(Composite composite, int margin, int spacing)
	{
		Layout layout = composite.getLayout();
		GridLayout grid = layout instanceof GridLayout ? (GridLayout) layout : new GridLayout();
		grid.marginWidth = grid.marginHeight = margin;
		grid.horizontalSpacing = grid.verticalSpacing = spacing;
		composite.setLayout(grid);
	}
}
