package app.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/* The page that hosts a panel: header text, message lines, the composite the panel builds into. */
public interface PanelPage {
	void setHeader(String text);

	void addLine(String line);

	Composite getContent();

	Shell getShell();

	Display getDisplay();
}
