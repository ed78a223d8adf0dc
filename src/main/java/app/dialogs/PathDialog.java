/*
 * open builds the dialog and runs its own event loop until the shell is disposed. Each mode choice
 * rebuilds a fresh model and PathSettingsPanel inside the content composite. The dialog itself
 * acts as the panel's page, collecting the header and the message lines the panel writes. The
 * overridden setComplete keeps OK's enabled state in step with the model, and apply reads that
 * model to store the endpoint's path.
 */
package app.dialogs;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.ui.pages.PageFactory;
import ss.sync.Entry;
import ui.images.FontFactory;

/*
 * Modal dialog that shows PathSettingsPanel for one endpoint: a choice of mode (see WizardSettings),
 * the panel, OK and Cancel. OK, enabled while the page is complete, makes the chosen folder the
 * endpoint's folder.
 */
public class PathDialog implements PanelPage {
	/**
	 * The order matters: build passes the selected index straight to WizardSettings as its mode,
	 * so entry i here must describe mode i.
	 */
	private static final String[] MODES = { "Standard folder", "Stored folder", "Data folder", "Current folder",
			"Folder of a chosen file" };
	private static final int CURRENT = 3;

	private final int entryId;
	private final Shell shell;
	private final Label header, lines;
	private final Composite content;
	private final Button ok;
	private WizardSettings settings;

	public static void open(Shell parent, int entryId) {
		Shell shell = new PathDialog(parent, entryId).shell;
		Display display = shell.getDisplay();
		shell.open();
		// This is a nested event loop, so open returns only once OK or Cancel has closed and
		// disposed the shell.
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
	}

	private PathDialog(Shell parent, int entryId) {
		this.entryId = entryId;
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText("Folder of endpoint " + entryId);
		shell.setLayout(new GridLayout(1, false));
		header = new Label(shell, SWT.NONE);
		header.setFont(FontFactory.group());
		lines = new Label(shell, SWT.WRAP);
		final Combo modes = new Combo(shell, SWT.READ_ONLY);
		modes.setItems(MODES);
		modes.select(CURRENT);
		modes.addListener(SWT.Selection, e -> build(modes.getSelectionIndex()));
		content = new Composite(shell, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		buttons.setLayout(new GridLayout(2, true));
		ok = new Button(buttons, SWT.PUSH);
		ok.setText("OK");
		ok.addListener(SWT.Selection, e -> apply());
		Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);
		build(CURRENT);
	}

	// A fresh model and panel for the mode; the panel reports completeness through setComplete
	private void build(int mode) {
		// The old panel's widgets are disposed first; otherwise each mode switch would stack
		// another panel inside content.
		for (Control child : content.getChildren())
			child.dispose();
		// addLine appends to what is shown, so the previous mode's header and lines must be
		// cleared here.
		header.setText("");
		lines.setText("");
		settings = new WizardSettings(entryId, mode) {
			@Override
			void setComplete(boolean complete) {
				super.setComplete(complete);
				ok.setEnabled(complete);
			}
		};
		PathSettingsPanel panel = new PathSettingsPanel(settings, new PageFactory());
		panel.page = this;
		panel.refreshLayout();
		shell.pack();
	}

	private void apply() {
		if (!settings.complete)
			return;
		// File mode stores the chosen file's folder. Otherwise a checked box stores an empty path,
		// which the model treats as the default folder, and an unchecked one stores the edited
		// path.
		String path = settings.usesFile() ? ((File) settings.findRoot()).getPath()
				: settings.isChecked() ? "" : settings.getPath();
		Entry.get(entryId).setPath(path);
		shell.close();
	}

	@Override
	public void setHeader(String text) {
		header.setText(text);
	}

	@Override
	public void addLine(String line) {
		String shown = lines.getText();
		lines.setText(shown.isEmpty() ? line : shown + "\n" + line);
	}

	@Override
	public Composite getContent() {
		return content;
	}

	@Override
	public Shell getShell() {
		return shell;
	}

	@Override
	public Display getDisplay() {
		return shell.getDisplay();
	}
}
