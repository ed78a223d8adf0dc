package app.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.ui.MainWindow;

/**
 * The toolbar of the main window: the copy commands. Each item carries its command id as data and
 * reports to the main window, which hands the id to the command dispatcher.
 */
public class ToolBar2 extends Composite
{
	private static final String[] LABELS = { "Copy checked", "Copy unchecked", "Copy unqueued", "Cancel copy" };
	private static final int[] IDS = { 6, 119, 120, 7 };

	private ToolBar bar;

	public ToolBar2(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());
		setFlat(false);
	}

	/** Rebuilds the items with or without the flat look. */
	public void setFlat(boolean flat)
	{
		if (bar != null)
			bar.dispose();
		bar = new ToolBar(this, SWT.VERTICAL | SWT.RIGHT | (flat ? SWT.FLAT : 0));
		for (int i = 0; i < IDS.length; i++) {
			ToolItem item = new ToolItem(bar, SWT.PUSH);
			item.setText(LABELS[i]);
			item.setData(IDS[i]);
			if (MainWindow.instance != null)
				item.addSelectionListener(MainWindow.instance);
		}
		layout();
	}
}
