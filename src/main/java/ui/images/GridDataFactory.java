/*
 * Builds grid layout data with the given style flags, spanning the given number of columns.
 */
package ui.images;

import org.eclipse.swt.layout.GridData;

public class GridDataFactory
{
	public static GridData createGridData(int style, int span)
	{
		GridData data = new GridData(style);
		data.horizontalSpan = span;
		return data;
	}
}
